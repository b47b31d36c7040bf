/*
 * Extends the ANTLR CommonTree node with Java serialization and with a children list that is never
 * null. The serialization hooks write the inherited index fields, parent, token and children
 * explicitly after the default fields, and readObject restores them in the same order. Because
 * parent and child links are both written, serializing one node carries the whole tree reachable
 * from it.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

public class SASDSTree extends CommonTree implements Serializable
{
private final static long serialVersionUID = 1;
    
    public SASDSTree()
    {
        
    }
    
    public SASDSTree (Token token)
    {
        super (token);
    }
    
    public SASDSTree(SASDSTree node)
    {
        super(node);
    }
    
    @Override
	public Tree dupNode()
    {
        // Copying through the copy constructor keeps the subclass type when ANTLR duplicates a
        // node.
        return new SASDSTree(this);
    }
   
    @Override
	public String toString()
    {
        return token.getText() + "<SASDSTree>";
    }
    
	/* This is needed because super.getChildren() returns null when there are no children.
	 * The getChildren() method is defined in BaseTree
	 */
	
	@Override
	public List<SASDSTree> getChildren() {
		
		// The unchecked cast assumes every child is a SASDSTree, and an empty list replaces null
		// so callers can iterate without a check.
		List<SASDSTree> children = (List<SASDSTree>) super.getChildren();
		
		if (null == children){
			return Collections.emptyList();
		}else{
			return children;
		}
	}
    
    //  Serialization method
    private void writeObject (ObjectOutputStream strm) throws IOException
    {
        //  First serialize ourself
        strm.defaultWriteObject();
        //  save out state recursively
        strm.writeInt(this.childIndex);
        strm.writeInt(this.startIndex);
        strm.writeInt(this.stopIndex);
        strm.writeObject (this.parent);
        strm.writeObject(this.token);
        strm.writeObject(this.children);
    }

    private void readObject (ObjectInputStream strm) throws ClassNotFoundException,IOException
    {
        //  First deserialize ourself.
        strm.defaultReadObject();
        //  Recursively, restore our state.
        this.childIndex = strm.readInt();
        this.startIndex = strm.readInt();
        this.stopIndex = strm.readInt();
        this.parent = (CommonTree)strm.readObject();
        this.token = (CommonToken)strm.readObject();
        // The read order must match the write order in writeObject exactly, since the stream holds
        // the values without field names.
        this.children = (ArrayList)strm.readObject();
    }
}
