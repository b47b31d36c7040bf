/*
 * Adds columns to a table from a list of specifiers. Argument 1 gives the table and argument 2 a
 * list whose elements are two-item lists holding a name and a type name. The static helper parses
 * each pair, restricts it to five scalar types and calls columnAdd once per pair, in list order.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.InvalidTableColumnTypeEvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.List;

public class FnTableColumnsAdd extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableColumnsAdd(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   protected void 
   getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      final RTDMTable table = getArg(1).getTableValue(cxt);
      final List<Object> values = getArg(2).getArrayValue(cxt);
      addColumns(table, values);
   }

   /**
    * Columns are added one pair at a time, so if the second specifier is bad, the first column has
    * already been added to the table.
    */
   protected static
   void addColumns(final RTDMTable table, final List<Object> values) throws EvaluationException
   {
      for (final Object curColObj : values)
      {
         @SuppressWarnings("unchecked")
         final List<Object> curCol = (List<Object>) curColObj;
         // A pair must hold exactly a name and a type. For example, ["age","INT"] is accepted,
         // while ["age"] or ["age","INT","x"] throws.
         if (curCol.size() != 2)
         {
            throw new RDMAssertionException("Bad column specifier in TableColumnsAdd");
         }
         final String colName = (String)curCol.get(0);
         final String colStrType = (String)curCol.get(1);
         // DataTypes.valueOf needs an exact constant name. An unknown or differently cased name
         // such as "int" throws IllegalArgumentException before the supported-type check is
         // reached.
         final DataTypes colType = DataTypes.valueOf(colStrType);
         if (!isSupportedColumnType(colType))
         {
            throw new InvalidTableColumnTypeEvaluationException(colStrType);
         }
         table.columnAdd(colName, colType);
      }
   }
   
   /**
    * Only BOOLEAN, DATETIME, FLOAT, INT and STRING pass. Every other DataTypes constant, TABLE
    * included, is rejected by addColumns.
    */
   private static
   boolean isSupportedColumnType(final DataTypes type)
   {
      return (type == DataTypes.BOOLEAN
            || type == DataTypes.DATETIME
            || type == DataTypes.FLOAT
            || type == DataTypes.INT
            || type == DataTypes.STRING);
   }
}
