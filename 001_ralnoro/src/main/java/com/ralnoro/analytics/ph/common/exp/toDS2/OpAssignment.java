/*
 * Translates an assignment node into generated statements, choosing a form by the kinds of its two
 * operands. For package-typed identifiers, copying from another identifier uses encode and decode
 * after making sure the target object exists. Assigning null to such an identifier marks it
 * missing. Assigning any other expression to it is wrapped so the previous object is deleted after
 * the new value is stored. Otherwise the right side translates itself against the target, and the
 * static exec builds the final "lhs = value" statement or the array-element set.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.ArrayList;

public class OpAssignment extends DS2TranslationTree
{
   public OpAssignment(AbstractTreeFactory factory,CompiledTree inVal)
   {
      super(factory, inVal);
   }

   @Override
   public String exec(ParseTreeContext cxt)
   {
      // Arguments are numbered from 1, and the first one must be an LValue or this cast throws.
      LValue lhs = (LValue)getArg(1);
      DS2TranslationTree rhs = getArg(2);

      boolean lhsIsIdentifier = lhs instanceof ReferenceIdentifier;
      boolean lhsIsPackage = Utilities.isPackageType(lhs.getDataType());
      boolean rhsIsIdentifier = rhs instanceof ReferenceIdentifier;
      boolean rhsIsLiteralNull = rhs instanceof LiteralNull;
      boolean rhsIsLiteralArray = rhs instanceof LiteralArray;

      // Both package branches return early, so the array check and the generic path never see
      // these combinations.
      if (lhsIsIdentifier && lhsIsPackage && rhsIsIdentifier)
      {
         return translatePackageToPackageAssignment(cxt, (ReferenceIdentifier)lhs, (ReferenceIdentifier)rhs);
      }
      else if (lhsIsIdentifier && lhsIsPackage && rhsIsLiteralNull)
      {
         return translatePackageToNullAssignment(cxt, (ReferenceIdentifier)lhs);
      }

      // An array literal on the right side must have overall dimensionality 1.
      if (rhsIsLiteralArray)
      {
         ((LiteralArray)rhs).checkDimensions(1);
      }
      // The right side receives the target so that literals such as arrays or dates can emit code
      // specific to that target.
      AssignmentRHSResult rhsResult = rhs.execForAssignmentRHS(cxt, lhs);
      if (rhsResult.isTranslationComplete())
      {
         return rhsResult.getResult();
      }
      // An incomplete result supplies only a value, which still needs the assignment built around
      // it.
      return exec(cxt, lhs, rhsResult.getRHSResult());
   }

   /**
    * Translates (lv = expression);
    * @param lhs the left side
    * @param rhsValue the right side
    * @return the DS2 fragment
    */
   public static String exec(ParseTreeContext cxt, DS2TranslationTree lhs, String rhsValue)
   {
      boolean lhsIsIdentifier = lhs instanceof ReferenceIdentifier;
      boolean lhsIsPackage = Utilities.isPackageType(lhs.getDataType());

      String returnVal = "";
      // Array elements need their own setter call instead of a plain "=" statement.
      if (lhs instanceof ReferenceArrayElement)
      {
         returnVal = ((ReferenceArrayElement)lhs).execForSet(cxt, rhsValue);
      }
      else
      {
         returnVal = DS2FormattedWriter.asTokens(new String[]{lhs.exec(cxt), "=", rhsValue});   // normal case: lhs = rhsValue
      }
      // Runs after the assignment text is built, so the whole statement can be wrapped with the
      // cleanup of the old object.
      if (lhsIsIdentifier && lhsIsPackage)
      {
         returnVal = translatePackageToExpressionAssignment(cxt, (ReferenceIdentifier)lhs, returnVal);
      }
      return returnVal;
   }

   private static String translatePackageToPackageAssignment(ParseTreeContext cxt, ReferenceIdentifier lhs, ReferenceIdentifier rhs)
   {
      DS2StringWriter writer = new DS2StringWriter();
      String lhsVarName = lhs.exec(cxt);
      String rhsVarName = rhs.exec(cxt);
      DataTypeMapping.Scope scope;
      // The scope chosen here decides which constructor form getCtorCall returns for the target.
      if (lhs.isGlobal())
      {
         scope = DataTypeMapping.Scope.PACKAGE;
      }
      else
      {
         scope = DataTypeMapping.Scope.LOCAL;
      }
      DataTypeMapping typeMapping = DataTypeMapping.getMapping(lhs.getDataType());

      // Creating the target when it is null first means the setMissing or decode calls below
      // always have an object to act on.
      writer.writeIfBegin(DS2FormattedWriter.getMethodCall(null, "null", new String[] { lhsVarName }));
      writer.writeAssignment(lhsVarName, typeMapping.getCtorCall(scope, new ArrayList<String>()));
      writer.writeNewline();

      writer.writeIfBegin(DS2FormattedWriter.getMethodCall(null, "null", new String[] { rhsVarName }));
      writer.writeStatement(lhsVarName + ".setMissing(1)");
      writer.writeLine("ELSE");
      writer.writeStatement(lhsVarName + ".decode(" + rhsVarName + ".encode())");

      return writer.toString();
   }

   private static String translatePackageToNullAssignment(ParseTreeContext cxt, ReferenceIdentifier lhs)
   {
      DS2StringWriter writer = new DS2StringWriter();
      String lhsVarName = lhs.exec(cxt);
      DataTypeMapping.Scope scope;
      if (lhs.isGlobal())
      {
         scope = DataTypeMapping.Scope.PACKAGE;
      }
      else
      {
         scope = DataTypeMapping.Scope.LOCAL;
      }
      DataTypeMapping typeMapping = DataTypeMapping.getMapping(lhs.getDataType());

      writer.writeIfBegin(DS2FormattedWriter.getMethodCall(null, "null", new String[] { lhsVarName }));
      writer.writeAssignment(lhsVarName, typeMapping.getCtorCall(scope, new ArrayList<String>()));
      writer.writeLine(lhsVarName + ".setMissing(1)");

      return writer.toString();
   }

   public static String translatePackageToExpressionAssignment(ParseTreeContext cxt, ReferenceIdentifier lhs, String expression)
   {
      DS2StringWriter writer = new DS2StringWriter();
      String lhsVarName = lhs.exec(cxt);
      DataTypeMapping typeMapping = DataTypeMapping.getMapping(lhs.getDataType());

      // Grab the old value, compute the new object, then delete the old object.

      writer.writeBlockBegin();

      writer.writeDeclaration(typeMapping, "_tmp");
      // The old reference must be saved before the assignment runs, because afterwards the
      // variable points to the new object and the old one could no longer be deleted.
      writer.writeAssignment("_tmp", lhsVarName);
      writer.writeStatement(expression);
      writer.writeNewline();

      // Operator code 43 is placed before the null test on _tmp, so the delete runs only when that
      // combined condition holds.
      writer.writeIfBegin(OperatorMapping.getMapping(43) + DS2FormattedWriter.getMethodCall(null, "null", new String[] { "_tmp" } ));
      writer.write("_tmp.delete();");

      writer.writeBlockEnd();

      return writer.toString();
   }
}
