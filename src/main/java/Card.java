public final class Card
{
  public Card()
  {
    set(-1, false);
  }

  public Card(int r)
  {
    set(r, true);
  }

  public Card(int r, boolean a)
  {
    set(r, a);
  }

  private void set(int r, boolean a)
  {
    rank = r;
    secondDeck = a;
  }

  public final int getRank()
  {
    int hi = rank / 4;

    if (hi == 0)
    {
      return 1;
    }
    return (14 - hi);
  }

  public final byte toByte()
  {
    byte s = (byte) rank;

    if (secondDeck)
    {
      s += 52;
    }

    return s;
  }

  public final void setFromByte(byte a)
  {
    if (a >= 52)
    {
      secondDeck = true;
    }
    else
    {
      secondDeck = false;
    }
    rank = a % 52;

  }

  public int rank;
  public boolean secondDeck;
}
