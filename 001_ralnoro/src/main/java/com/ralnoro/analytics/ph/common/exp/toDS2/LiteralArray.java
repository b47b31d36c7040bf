/*
 * Translates an array literal into generated code that fills an array by calling an add method
 * once per element, in child order. The dimension count and the common element type are taken from
 * the parsed literal at construction, and checkDimensions enforces the expected shape.
 * execForAssignmentRHS appends into an existing left-hand array and marks the translation
 * complete. assign1dToTempVar first declares a fresh variable and then fills it. Plain exec always
 * throws, so the literal can only be used where one of those two paths is taken.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.ArrayLiteralDimensionalityException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.ArrayLiteralNotSupportedException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

/**
 * Handles translation of the ArrayLiteral
 */
public class LiteralArray extends DS2TranslationTree
{
   private final int _dimensions;
   private final ParseTreeType _elementType;

   public LiteralArray(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralArray inVal)
   {
      super(factory,inVal);
      _dimensions = inVal.getDimensions();
      _elementType = inVal.computeElementType();
   }

   public ParseTreeType getElementType()
   {
      return _elementType;
   }

   @Override
   public int getDimensions()
   {
      return _dimensions;
   }

   @Override
   public String exec(ParseTreeContext cxt)
   {
      // Reached when the literal is used as an ordinary operand rather than as an assignment
      // source or a temporary.
      throw new ArrayLiteralNotSupportedException("");
   }

   @Override
   public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
   {
      StringBuilder buf = new StringBuilder();
      for (DS2TranslationTree curNode : getChildren())
      {
         AssignmentRHSResult nodeResult = curNode.execForAssignmentRHS(cxt, lhs);
         buf.append(Utilities.getArrayAddMethodCall(lhs.exec(cxt),nodeResult.getRHSResult()));
         buf.append(";\n");
      }
      // Marked complete, so OpAssignment returns this text as the whole statement instead of
      // wrapping it in an "lhs = rhs" form.
      return new AssignmentRHSResult(buf.toString(),true);
   }

   public void checkDimensions(int nExpected)
   {
      if (_dimensions!=nExpected)
      {
         throw new ArrayLiteralDimensionalityException(nExpected,_dimensions);
      }
   }

   public String assign1dToTempVar(ParseTreeContext cxt, String varName)
   {
      checkDimensions(1);
      // A single element type is needed to pick the declaration mapping below, so an ANY element
      // type is rejected.
      if (_elementType == ParseTreeType.ANY)
      {
         throw new RDMAssertionException("Elements of 1-d array literal must all be the same data type");
      }
      DataTypeMapping dtMapping;
      if (_elementType == ParseTreeType.NULL)
      {
         // An array of untyped NULLs.
         dtMapping = DataTypeMapping.ANY_A;
      }
      else
      {
         dtMapping = DataTypeMapping.getMapping(ParseTreeType.valueOf(_elementType,true));
      }
      StringBuilder buf = new StringBuilder();
      buf.append(dtMapping.getNativeVariableDeclaration(varName,DataTypeMapping.DeclarationSyntax.CTOR) + "\n");
      for (DS2TranslationTree curNode : getChildren())
      {
         // With no children only the declaration is emitted, which leaves the variable as an empty
         // array.
         buf.append(Utilities.getArrayAddMethodCall(varName,curNode.exec(cxt))+";\n");
      }
      return buf.toString();
   }
}
