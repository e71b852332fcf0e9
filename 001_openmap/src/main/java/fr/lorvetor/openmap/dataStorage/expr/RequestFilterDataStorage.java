package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;

/**
 * A dataStorage that holds the records of one other dataStorage that pass a given filter
 *
 */
public class RequestFilterDataStorage extends AddColumnDataStorage
{

  /** 
   * Enumeration of the elements authorised in the filter expression. 
   *  
   */
  public enum RequestElement{
    /** equality test */EQ("="),
    /** less-than-or-equal-to test*/LTE("<="),
    /** greater-than-or-equal-to test*/GTE(">="),
    /** less-than test*/LT("<"),
    /** greater-than test*/GT(">"), 
    /** parenthesis (used to differentiate priorities between expressions)*/PARENTHESIS("( )"),
    /** boolean "and" operation */AND("AND"),
    /** boolean "or" operation */OR("OR"),
    /** boolean "not" operation */NOT("NOT"),
    /** difference test */DIFF("<>");

    private String sign;

    /**
     * Creates a new filter element
     * @param text the string that denotes the element in the filter expression.
     */
    private RequestElement(String text){
      sign = text;
    }

    public String toString(){
      return sign;
    }

  }




  /**
   * Positions in the source dataStorage of the rows that passed the filter, in ascending order. It
   * stays null until computeColumn first runs, and getCount uses that null to trigger the first
   * computation.
   */
  private ArrayList<Integer> filteredDataIndex;


  /**
   * Creates a new <code>RequestFilterDataStorage</code>
   * @param dsl the listener which is warned of modifications in the dataStorage 
   */
  public RequestFilterDataStorage(DataStorageListener dsl){
    this(dsl,null);
  }

  /**
   * Creates a new <code>RequestFilterDataStorage</code>
   * @param dsl the listener which is warned of modifications in the dataStorage 
   * @param dataStorage the underlying source dataStorage
   */
  public RequestFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage){
    super(dsl,dataStorage);
    column = new FilterColumn(this);
    setIconName("request.png");
  }


  protected void computeColumn(){
    // The list is emptied before the expression is parsed. If parsing fails, the storage then
    // shows no rows rather than the rows from an earlier filter.
    if(filteredDataIndex == null)
      filteredDataIndex = new ArrayList<Integer>();
    else filteredDataIndex.clear();
    if(!column.parseExpr(ExprManagement.ReqType.BOOLEAN)) return;

    DataStorage ds = getDataStorage();;
    Object res;
    int count = ds.getCount();
    Util.resetMaxNumberFormatExceptionOutput();
    for(int i=0; i<count; i++){
      res = column.eval(i);
      // A null result counts as not passing. Any other non-Boolean result makes the cast throw a
      // ClassCastException.
      if(res != null && (Boolean)res) filteredDataIndex.add(i);
    }
    Util.resetMaxNumberFormatExceptionOutput();
  }



  public DataObject getElementAt(int i){
    // i is a position among the filtered rows, not a source row. For example, if source rows 2 and
    // 5 passed, getElementAt(1) returns source row 5.
    return getDataStorage().getElementAt(filteredDataIndex.get(i));
  }



  public int getCount(){
    if(filteredDataIndex == null) {
      // The filter has not been computed yet: compute it now
      try{
        computeColumn();
      }catch(Exception e){
        e.printStackTrace();
        // The exception is printed and then rethrown, so the caller still sees the failure.
        throw (e);
      }
    }
    return filteredDataIndex.size();
  }


  public String getName(){
    // column can be null here, for example before this class's constructor has assigned it.
    return super.getName()+" "+(column == null ? "" : column.getExpr());
  }



}
