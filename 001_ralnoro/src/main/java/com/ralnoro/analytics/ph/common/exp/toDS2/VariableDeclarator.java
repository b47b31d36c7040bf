/*
 * Base for declarators that write a DS2 declaration for one local variable. The constructor stores
 * the delimited variable name, and subclasses set _isArray. The owning declaration statement calls
 * exec with its data type, which is combined with the array flag into a parse tree type. One
 * declaration line is then written for that type through its data type mapping.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

public abstract class VariableDeclarator extends DS2TranslationTree {

	private final String _id;
	
	protected boolean _isArray;
	
	public VariableDeclarator(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.VariableDeclarator inVal) {
		super(factory, inVal);
		
		_id = DelimitedStringBuilder.delimit(inVal.getIDName());
	}
	
	/**
	 * Context-based translation is refused; a declarator produces output only when it is given a
	 * data type.
	 */
	public String exec(ParseTreeContext cxt) {
		throw new RDMAssertionException("Unsupported");
	}
	
	public String exec(DataTypes type) {
		return(exec(ParseTreeType.valueOf(type, _isArray), _id));
	}
	
	public static String exec(ParseTreeType type, String varName) {
		DS2StringWriter writer = new DS2StringWriter();
	
		DataTypeMapping dtMapping = DataTypeMapping.getMapping(type);

		// Local variables are always declared with the constructor syntax.
		writer.writeLine(dtMapping.getNativeVariableDeclaration(varName, DataTypeMapping.DeclarationSyntax.CTOR));
		
		return(writer.toString());
	}
}
