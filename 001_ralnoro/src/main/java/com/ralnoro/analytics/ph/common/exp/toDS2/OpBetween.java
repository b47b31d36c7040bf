/*
 * Translates a between test on three arguments (value, low bound, high bound) into two comparisons
 * joined by one operator inside parentheses. The optional negation from OpWithOptionalNot comes
 * before the parentheses. DATE and TIME values build each comparison through
 * OpBooleanBinary.cmpDateOrTime, and all other types compare the translated texts directly. Both
 * paths share operator codes 27, 36 and 4, so these codes must change together.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class OpBetween extends OpWithOptionalNot
{
   public OpBetween(AbstractTreeFactory factory,CompiledTree inVal)
   {
      super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot)inVal);
   }
   
   @Override
   public String exec(ParseTreeContext cxt)
   {
      DS2TranslationTree lhsNode = getArg(1);
      DS2TranslationTree lowNode = getArg(2);
      DS2TranslationTree hiNode = getArg(3);
      String lhsVal = lhsNode.exec(cxt);
      String lowVal = lowNode.exec(cxt);
      String hiVal = hiNode.exec(cxt);

      // Only the value's type selects the path; the types of the bounds are not checked here.
      ParseTreeType lhsType = lhsNode.getDataType();

      // DATE and TIME values are compared through a dedicated helper.
      if (lhsType == ParseTreeType.DATE)
      {
         return getDateOrTimeComparison(cxt, lhsType, lhsNode, lowNode, hiNode);
      }
      else if (lhsType == ParseTreeType.TIME)
      {
         return getDateOrTimeComparison(cxt, lhsType, lhsNode, lowNode, hiNode);
      }
      
      // The value text is repeated in both comparisons, so x, 1 and 9 give "x op27 1" and "x op36
      // 9".
      String leftComparison = DS2FormattedWriter.asTokens(new String[] {lhsVal, OperatorMapping.getMapping(27), lowVal});
      String rightComparison = DS2FormattedWriter.asTokens(new String[] {lhsVal, OperatorMapping.getMapping(36), hiVal});
      return getComparison(leftComparison, rightComparison);
   }
   
   private String getDateOrTimeComparison(ParseTreeContext cxt, ParseTreeType type, DS2TranslationTree lhsNode, DS2TranslationTree lowNode, DS2TranslationTree hiNode)
   {
      String leftComparison = OpBooleanBinary.cmpDateOrTime(cxt, type, 27, lhsNode, lowNode);
      String rightComparison = OpBooleanBinary.cmpDateOrTime(cxt, type, 36, lhsNode, hiNode);
      return getComparison(leftComparison, rightComparison);
   }
   
   private String getComparison(String leftComparison, String rightComparison)
   {
      // The parentheses keep the negation applying to the combined pair rather than only to the
      // left comparison.
      return DS2FormattedWriter.asTokens(new String[] {super.getNotOperator(), "(", leftComparison, OperatorMapping.getMapping(4), rightComparison, ")"});
   }

}
