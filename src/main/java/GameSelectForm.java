/*
 * Asks for a game number in a numeric text field and returns it only when it lies in the inclusive
 * range given at construction.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GameSelectForm extends Form
{
  private TextField numberField ;
  private int minValue = 0 ;
  private int maxValue ;

  public GameSelectForm(int min, int max)
  {
    super("Select Game");
    minValue = min ;
    maxValue = max ;
    numberField = new TextField("Enter a number between "+minValue+" and "+maxValue, minValue+"", 10, TextField.NUMERIC) ;
    this.append(numberField);
  }

  public final int getSelectedNumber()
  {
    int n ;
    try {
      n = Integer.parseInt(numberField.getString()) ;
    }
    catch (Exception e) {
      n = -1 ;
    }
    // Non-numeric text and values outside [min, max] both give -1, so callers treat -1 as invalid
    // input.
    if ( (n < minValue) || (n > maxValue) )
      n = -1 ;
    return n ;
  }
}
