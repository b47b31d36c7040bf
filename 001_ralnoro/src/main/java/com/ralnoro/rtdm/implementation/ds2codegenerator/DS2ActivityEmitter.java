/*
 * Base for emitters that turn an activity definition into generated code, building on DS2Emitter's
 * output helpers. Subclasses implement translate and decide when table-method syntax is needed.
 * They can use writePackagePrologue to open the package and writeMidtierMethod or writeDS2Wrapper
 * to emit wrapper methods. Both wrappers go through writeMethod, differing only in the
 * ParameterEncodingType used for declarations, decoding and encoding, and each returns a
 * DS2FunctionSignature describing the method it wrote.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.List;

public abstract class DS2ActivityEmitter extends DS2Emitter
{
   public abstract void translate(ActivityDefinition activity);

   /**
    * Translate a function included in the activity metadata
    * @param funName     Name of function to translate
    */
   public abstract void translate(String funName);


   // Determines whether a method with the given parameters must be
   // issued with the 5.6 table method syntax.
   protected abstract boolean needs5_6TableMethod(List<ParameterDefinitionType> parameters);

   // ///////// Constructors ///////////////

   public DS2ActivityEmitter()
   {
      // Default constructor
   }

   public DS2ActivityEmitter(StringBuilder out)
   {
      super(out);
   }

   // ////////// Protected Methods //////////////

   protected void writePackagePrologue(ActivityDefinition activity, String destinationPackageName)
   {
      // Header comment text: generator language, creation time from emitCreationTime, then the
      // activity name.
      StringBuffer buf = new StringBuffer();
      buf.append("SAS Decision Services Activity to " + getLanguage() + " code generator");
      emitCreationTime(buf);
      buf.append("\nActivity: " + activity.getName());
      writeComment(buf.toString());
      writeNamedObjectComment(activity, "Activity", "Package");

      // Leaves the package definition open and indentation raised one level, so the caller must
      // emit the package body and its end.
      writePackageDefinitionBegin(destinationPackageName, PackageLocation.ACTIVITY);
      writeNewline();
      indent();
   }

   protected DS2FunctionSignature writeMidtierMethod(DS2ActivityMethodParameterList parameters, String methodName)
   {
      writeMethod("for call from mid-tier", parameters, methodName, ParameterEncodingType.Midtier_DS2);
      return new DS2FunctionSignature(methodName, parameters, ParameterEncodingType.Midtier_DS2);
   }

   protected DS2FunctionSignature writeDS2Wrapper(DS2ActivityMethodParameterList parameters, String methodName)
   {
      writeMethod("for call from DS2", parameters, methodName, ParameterEncodingType.DS2_DS2);
      return new DS2FunctionSignature(methodName, parameters, ParameterEncodingType.DS2_DS2);
   }

   // ////////// Private Methods //////////////

   private void writeMethod(String comment, DS2ActivityMethodParameterList parameters, String methodName,
                            ParameterEncodingType encoding)
   {
      // Emitted layout: comment, header, optional returnValue declaration, parameter variable
      // declarations, decode statements, call to methodName on self, encode statements, optional
      // RETURN, block end. Decoding must come before the call and encoding after it, because the
      // call passes the native variable references.
      final String returnVarName = "returnValue";
      DataTypeMapping returnTypeMapping = parameters.getReturnTypeMapping();
      writeNewline();
      writeComment("Generated method (" + comment + ") corresponding to original method \"" + methodName + "\"");
      writeNewline();
      // A null return type mapping passes a null return type to writeMethodHeader and also
      // suppresses the returnValue declaration, assignment and RETURN below.
      writeMethodHeader(
         methodName,
         parameters.getDeclarations(encoding),
         returnTypeMapping == null ? null : returnTypeMapping.getNativeType());
      if (returnTypeMapping != null)
      {
         writeLine(returnTypeMapping.getNativeVariableDeclaration(returnVarName,
            DataTypeMapping.DeclarationSyntax.NO_CTOR));
      }
      writeLines(parameters.getNativeVariableDeclarations(encoding),
         "Declare variables for parameters requiring decoding/encoding");
      writeLines(parameters.getDecodeStatements(encoding), "Decode input variables");
      writeNewline();
      writeComment("Call original method");
      if (returnTypeMapping != null)
      {
         writeLine(returnVarName + " = ");
      }
      writeMethodCall(null /* invoke on self */, methodName, parameters.getNativeVariableReferences());
      writeLines(parameters.getEncodeStatements(encoding), "Encode output variables");
      if (returnTypeMapping != null)
      {
         writeStatement("RETURN", returnVarName);
      }
      writeBlockEnd();
   }
}
