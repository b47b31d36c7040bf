/*
 * Evaluates an inner join of two table variables and returns the result table. Arguments 1 and 2
 * give the left and right tables, argument 3 a columns clause and argument 4 a where clause. Both
 * table arguments must be LValues, because the join is given each table's variable name from the
 * symbol table. Event info and the system logger are passed along as well.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnTableInnerJoin extends FunctionCallBuiltinTable
{
   private static final long serialVersionUID = 1L;

   public
   FnTableInnerJoin(final AbstractTreeFactory factory, final CompiledTree inVal)
   {
      super(factory, inVal);
   }
   
   @Override
   protected RTDMTable 
   getTableValue(final ParseTreeExecutionContext cxt) throws EvaluationException
   {
      // The counter steps through arguments 1 to 4 in order. Reordering these lines changes which
      // argument fills each role.
      int argNum = 1;
      final ExecutableTree left = getArg(argNum++);
      final ExecutableTree right = getArg(argNum++);
      // Both tables and both clauses are evaluated before the LValue checks, so their evaluation
      // happens even when a check then throws.
      final RTDMTable lhsTable = left.getTableValue(cxt);
      final RTDMTable rhsTable = right.getTableValue(cxt);
      final ExecutableTree third = getArg(argNum++);
      final String columnsClause = third.getStringValue(cxt);
      final ExecutableTree fourth = getArg(argNum++);
      final String whereClause = fourth.getStringValue(cxt);
      // The left argument is checked first. If it is not an LValue, the right one is never
      // inspected, and either failure throws the same message.
      if (left instanceof LValue)
      {
         final ConstVariableInterface tableVar = ((LValue)left).getVariable(cxt.getSymbolTable());
         final String lhsTableName = tableVar.getName();
         if (right instanceof LValue)
         {
            final ConstVariableInterface tableVar1 = ((LValue)right).getVariable(cxt.getSymbolTable());
            final String rhsTableName = tableVar1.getName();
            // The join is invoked on the left table with the right table and both names, so table
            // roles follow argument order: the left table is always the receiver.
            return lhsTable.innerJoin(cxt.getSymbolTable(), lhsTableName, 
                  rhsTable, rhsTableName, cxt.getEventInfo(), columnsClause, whereClause, cxt.getSystemLogger());
         }
         else
         {
            throw new RDMAssertionException("Invalid table reference");
         }
      }
      else
      {
         throw new RDMAssertionException("Invalid table reference");
      }
   }
}
