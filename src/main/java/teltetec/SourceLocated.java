package teltetec;

/**
 * SourceLocated interface for retrieving and setting the line and column number.
 * 
 */
public interface SourceLocated
{
  /**
   * Retrieves the line number.
   *
   * @return the line number in the source document.
   */
  public int getLine();

  /**
   * Sets the line number.
   *
   * @param line the line number in the source document.
   */
  public void setLine(int line);

  /**
   * Retrieves the column number.
   *
   * @return the column number in the source document.
   */
  public int getColumn();

  /**
   * Sets the column number.
   *
   * @param column the column number in the source document.
   */
  public void setColumn(int column);
}
