/*
 * Translates a RETURN statement to DS2. With no argument it writes a bare RETURN, and when the
 * expected type is not DATE, TABLE or an array, the translated argument simply follows RETURN. For
 * those package types, an array literal is built element by element in a temporary, a referenced
 * variable or array element is wrapped in a constructor call for the type, and any other
 * expression is translated as the right side of an assignment.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.NDimArrayLiteralNotSupportedException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StmReturn extends DS2TranslationTree {

	public StmReturn(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}
	
	public String exec(ParseTreeContext cxt) {
		DS2StringWriter writer = new DS2StringWriter();
		DS2TranslationTree arg = getOptionalArg(1);
		
		if (null != arg) {
			ParseTreeType expectedType = this.getExpectedType();
			
			if (Utilities.isPackageType(expectedType)) {
				DataTypeMapping dtMapping = DataTypeMapping.getMapping(expectedType);
				String tempVarName = "retVal";
				
				// For a literal such as {1, NULL, 3}, a block declares retVal without a
				// constructor and initializes it through the constructor with no arguments. It
				// then adds 1, adds a null and adds 3 before returning retVal.
				if (arg instanceof LiteralArray) {
					writer.writeBlockBegin();
					writer.writeDeclaration(dtMapping, tempVarName, DataTypeMapping.DeclarationSyntax.NO_CTOR);
					writer.writeLine(dtMapping.getNativeVariableInitializationViaCtor(tempVarName, DataTypeMapping.Scope.PACKAGE, Collections.EMPTY_LIST));
					
					LiteralArray arrayLiteral = (LiteralArray)arg;
					int nDims = arrayLiteral.getDimensions();
					// Only one-dimensional literals are expanded this way; any other dimension
					// count throws before any element is written.
					if (nDims != 1) {
						throw new NDimArrayLiteralNotSupportedException(nDims, "RETURN");
					} else {
						for (DS2TranslationTree curNode : arg.getChildren()) {
							// Each element is translated against valueOf(expectedType, false)
							// rather than against the expected array type itself.
							AssignmentRHSResult argResult = curNode.execForAssignmentRHS(cxt,ParseTreeType.valueOf(expectedType, false));
							
							writer.writeStatement(Utilities.getArrayAddMethodCall(tempVarName, argResult.getRHSResult()));
						}
						
						writer.writeStatement(new String[] { "RETURN", tempVarName });
					}
					
					writer.writeBlockEnd();
				} else if ((arg instanceof ReferenceIdentifier) || (arg instanceof ReferenceArrayElement)) {
					List<String> args = new ArrayList<String>();
					args.add(arg.exec(cxt));
					
					writer.writeStatement(new String[] { "RETURN", dtMapping.getCtorCall(DataTypeMapping.Scope.PACKAGE, args) });
				} else {
					AssignmentRHSResult argResult = arg.execForAssignmentRHS(cxt,expectedType);
					
					writer.writeStatement(new String[] { "RETURN", argResult.getRHSResult() });
				}
			} else {
				writer.writeStatement(new String[] { "RETURN", arg.exec(cxt) });
			}
		} else {
			writer.writeStatement(new String[] { "RETURN" });
		}
		
		return(writer.toString());
	}
}
