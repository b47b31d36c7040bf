package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.Map;

/**
 *  Information about a column in an RDMTable, either a reference
 *  to an existing column in an input table or a computed column, an
 *  expression involving columns in an input table.
 */
public class TableColumnInfo
{
   /**
    * Construct a TableColumnInfo for a named column that actually exists
    * in the table.
    *   @param name
    *      Column name in the table, for a columns from an input
    *      table to an internal column.
    *  @param ordinal
    *     Ordinal Position of column in its table.
    */
   public TableColumnInfo( String name, int ordinal)
   {
      _name = name;
      _parseTree = null;
      _isComputed = false;
      // Set by validateForSelect or validateForJoin; getDataType returns null before either is
      // called.
      _type = null;        // Column type not known before binding
      _ordinal = ordinal;
   }
   
   /**
    *  Construct a TableColumnInfo for a named column that is to be
    *  computed by the expression in its parse tree.
    *  
    *  @param name
    *     Column name.
    *  @param parseTree
    *     Parse tree to parse for computing this column.
    *  @param ordinal
    *     Ordinal Position of column in its table.
    */
   public TableColumnInfo( String name, ExecutableTree parseTree, int ordinal )
   {
      this( name, ordinal);
      // The chained constructor sets the common fields first; these two lines then mark the column
      // as computed.
      _parseTree = parseTree;
      _isComputed = true;
   }
   
   /**
    *  Name of the column
    * 
    * @return
    *    Name of the column that is required
    */
   public String getName()
   {
      return _name;
   }
   
   /**
    *  Requires datatype of any columns or required data.
    * 
    * @return
    *    The required data type of the column.
    */
   public DataTypes getDataType()
   {
      return _type;
   }

   /**
    *  Whether column is computed or actually exists in a table referenced
    *  in the session, indicates whether expression should be used as data.
    * 
    * @return
    *    Whether this column is computed (true) or passed thru from an actual
    *    column (false).
    */
   public boolean isComputed()
   {
      return _isComputed;
   }
   
   /**
    *  Ordinal Position of this column in result.
    *  
    * @return Ordinal position of column.
    */
   public int getOrdinal()
   {
      return _ordinal;
   }
   
   /**
    * Validates that the required columns exist in the specified input table.
    * <p>
    * Computed columns must not already exist in the input table.
    *
    * @param srcTable
    *          Table used as the source of input rows for this table operation.
    * @param columnMap
    *          Mapping of column name to TabelColumnInfo, which contains details about how to provide this column
    *          to a query result.
    */
   public static void validateForSelect( RTDMTable srcTable, Map<String, TableColumnInfo> columnMap )
   {
      for (TableColumnInfo curInfo : columnMap.values())
      {
        // Each column records its source column and type as a side effect, so this must run before
        // evaluateForSelect.
        curInfo.validateForSelect(srcTable);
      }
   }
   
   /**
    * A plain column must exist in srcTable; a computed one must not, so that it cannot shadow an
    * input column.
    */
   public void validateForSelect( RTDMTable srcTable)
   {
      if ( null == _parseTree )
      {
         _srcColumn = srcTable.findRequiredColumn( _name);
         _type = _srcColumn.getType();
      }
      else
      {
         srcTable.verifyColumnAbsent( _name );
         _srcColumn = null;
         // The type of a computed column comes from the expression's result type, not from any
         // table.
         _type = ParseTreeType.valueOf( _parseTree.getDataType());
      }
   }

   /**
    *  Get the value of this column from a source row.
    *  <p>
    *  For a computed column the result is computed by the expression
    *  instead of being read from the row.
    *  
    * @param row
    *  Row from which to get value for this column.
    *  
    * @param execContext
    *  Context used when evaluating expressions, mostly this provides bindings
    *  for named variables in the expressions.
    * @return
    *  Value for this column from the source row
    */
   public Object evaluateForSelect( RTDMTable.Row row, ParseTreeExecutionContext execContext )
   {
      if ( null == _parseTree )
      {
         // _srcColumn is set only by validateForSelect, so evaluating before validation passes
         // null.
         return row.columnDataGet( _srcColumn );
      }
      else
      {
         return evaluateComputedColumnExpression( execContext );
      }
   }
   
   /**
    *  Validate a column reference from a relationship node in the join predicate within
    *  a RDMSelect object.
    *  <p>
    *  If there's no parse tree, it's a database column and is compiled into an
    *  execution tree here.
    *  
    * @param tableInfo
    *    Table information for all the tables in the RDMSelect
    * @param parentMap
    *    Map of TableColumnInfo that exits at this level of expressions
    * @param symbolTable
    *    Symbol Table used when compiling in this scope
    * @param compileContext
    *   Context used to compile referenced column with name
    */
   public void validateForJoin( RTDMTable.TableInfo tableInfo[]
                             ,RTDMTable.ColumnMap parentMap
                             ,SymbolTable symbolTable
                             ,ParseTreeCompileContext compileContext )
   {
      // After this method every column has a parse tree, since plain references are compiled into
      // one below, so evaluateForJoin can rely on it.
      if ( null == _parseTree )
      {
         String fullName = _name;
         if ( fullName.contains( "." ))
         {
            //Column is qualified - this is a column that exists in a table referenced in the SELECT
            //  clause.
            final int dotNdx = fullName.indexOf( "." );
            final String tableName = fullName.substring( 0, dotNdx );
            final String colName = fullName.substring( dotNdx + 1 );
            
            boolean tableFound = false;
            // The loop does not stop on a match, so with duplicate table names the type of the
            // last match wins.
            for (RTDMTable.TableInfo curTableInfo : tableInfo)
            {
               if (tableName.equals( curTableInfo.getTableName()))
               {
                  tableFound = true;
                  RTDMTable.Column srcCol = curTableInfo.getTable().columnFind( colName );
                  if ( null == srcCol )
                  {
                     throw new RTDMException( "Column name '"+ colName + "' in expression " + fullName + " is invalid." );
                  }
                  _type = srcCol.getType();
               }
            }
            
            if ( !tableFound )
            {
               throw new RTDMException( "Table name '"+ tableName + "' in expression " + fullName + " is invalid." );
            }
            
            // The short name is kept only when no other column in the parent map has the same
            // unqualified name. For example "t.id" becomes "id" unless another column ends in
            // ".id" or is named "id".
            if ( !parentMap.unqualifiedNameConflicts( this, colName ) )
            {
               //  If the unqualified name doesn't conflict with the name of any other column,
               //  use it as the name of this column.
               _name = colName;
            }
         }
         else
         {
            //Column is not qualified - ensure that that there's only one column in the
            //  referenced tables named 'colName' and qualify correctly
            final String colName = fullName;
            
            boolean found = false;
            for (RTDMTable.TableInfo curTableInfo : tableInfo)
            {
               RTDMTable.Column srcCol = curTableInfo.getTable().columnFind( colName );
               if ( null != srcCol)
               {
                  // An unqualified name must match exactly one input table. A second match is an
                  // ambiguity error.
                  if ( found )
                  {
                     throw new RTDMException( "Column '" + colName + "' exists in more than one input table." );
                  }
                  found = true;
                  //  Compile with the qualified column name.
                  fullName = curTableInfo.getTableName() + "." + colName;
               }
            }
            if ( !found )
            {
               throw new RTDMException( "Column '" + colName + "' not found in any input table.");
            }
         }
         //  Compile for bind-ability to column from input table.
            
         ExecutableTree parseTree = RTDMCompiler.compileExpression( fullName, compileContext, ParseTreeType.ANY );

         _parseTree = parseTree;
         _type = ParseTreeType.valueOf( parseTree.getDataType());
      }
      else
      {
         final String colName = _name;
         // A computed name with a dot would be mistaken for a table-qualified reference.
         if ( colName.contains( "." ) )
         {
            throw new RTDMException( "Computed column " + colName + " must be unqualified, i.e., may not contain '.'" );
         }
         
         _type = ParseTreeType.valueOf( _parseTree.getDataType());
      }
   }
   
   public Object evaluateForJoin( ParseTreeExecutionContext execContext )
   {
      if ( null == _parseTree )
      {
         // Reaching here without a tree means validateForJoin was not run first.
         throw new RDMAssertionException( "Invalid column parse tree for Join" );
      }
      return evaluateComputedColumnExpression( execContext );
   }
   
   /**
    * Names are compared after the first dot is dropped, and this column itself is excluded.
    */
   private boolean unqualifiedNameConflicts( Map<String, TableColumnInfo> columnMap, String unqualifiedName )
   {
      for ( TableColumnInfo curColInfo : columnMap.values() )
      {
         if ( curColInfo != this )
         {
            String curName = curColInfo.getName();
            if ( curName.contains( "." ) )
            {
               curName = curName.substring( curName.indexOf( "." ) + 1 );
            }
            if ( curName.equals( unqualifiedName ) )
            {
               return true;
            }
         }
      }
      return false;
   }
   
   private Object evaluateComputedColumnExpression( ParseTreeExecutionContext execContext )
   {
      Object retVal;
      try
      {
         retVal = _parseTree.exec( execContext);
      }
      catch ( NullValueEvaluationException ex )
      {
         //Null Exception means no value at all, it's a null specifically.
         retVal = null;
      }
      return retVal;
   }

   /**************************************************************************************
    *   D A T A  M E M B E R S
    **************************************************************************************/
   /**
    *  Name of the required column - used by tables, filters, etc... with a fixed required
    *  column list.  Printing and logging inputs and outputs, etc...
    */
   private String _name;
   
   /**
    *  IsComputed  indicates whether the column data is from a 
    *  table (false) or computed by an execution tree (true).
    */
   private boolean _isComputed;
   
   /**
    *  Data type of column, if known
    *  <P>
    *  This is null until the column has been validated.
    */
   private DataTypes _type;
   
   /**
    *  For a computed column , holds the execution tree that is used to 
    *  compute the value of the column for this row.
    */
   private ExecutableTree  _parseTree;

   /**
    *  For an existing column, holds the column used to access the value
    *  of the column for this row.
    */
   private RTDMTable.Column  _srcColumn;
   
   /**
    * Ordinal Position of column in its table.
    */
   private int _ordinal;
}
