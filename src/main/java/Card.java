/**
 * Stores a card as an index plus a face-up flag. getRank maps index/4 of 0 to 1 and any other
 * value to 14 minus it, so index 5 gives 13. toByte adds 52 when the card is face up, and
 * setFromByte reverses this, so 57 gives face-up index 5.
 */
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

  public Card(int r, boolean up)
  {
    set(r, up);
  }

  private void set(int r, boolean up)
  {
    rank = r;
    faceUp = up;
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

    if (faceUp)
    {
      s += 52;
    }

    return s;
  }

  public final void setFromByte(byte b)
  {
    if (b >= 52)
    {
      faceUp = true;
    }
    else
    {
      faceUp = false;
    }
    rank = b % 52;

  }

  public int rank;
  public boolean faceUp;
}
