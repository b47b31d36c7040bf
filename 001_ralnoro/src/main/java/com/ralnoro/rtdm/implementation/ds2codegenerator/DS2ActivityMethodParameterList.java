/*
 * Builds the parameter list for one generated activity method: each input and output definition
 * becomes an Item that pairs a data type mapping with its in/out direction and with the optional
 * native package name and DS2 type name read from the definition's properties. For a chosen
 * encoding, Midtier_DS2 or DS2_DS2, each Item works out its parameter name, declaration, type, and
 * the decode and encode statements that move values between the parameter and a native variable.
 * The list-level methods walk _contents in insertion order to collect types and native
 * declarations and to report whether a midtier or DS2 wrapper is needed. When a context parameter
 * is requested, it is appended after all declared parameters.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class DS2ActivityMethodParameterList extends AbstractParameterList
{
   /**
    * Set once in the constructor; when true, a tap context parameter follows all declared
    * parameters.
    */
   protected final boolean _usesContext;
   /**
    * Gives the order in which Items are built and supplies the return type mapping.
    */
   private final ActivityParameterInfo _parameterInfo;

   /**
    * An item in the parameter list for an activity method
    */
   private static class Item extends AbstractParameter
   {
      /**
       * Direction of the parameter; it decides whether request or reply names are used and whether
       * decode or encode produces a statement.
       */
      protected final DS2Emitter.ParameterInOutType _inOut;
      /**
       * Value of the NativeDS2PackageName property, or null when the property is absent and for
       * the context item.
       */
      protected final String _packageName;
      /**
       * Value of the DS2DataType property, or null; isInt compares it against INT and INTEGER.
       */
      protected final String _ds2TypeName;

      /**
       * The native variable name starts out equal to the activity variable name, so decode and
       * encode statements assign between a prefixed parameter name and this unprefixed name.
       */
      public Item(String activityVarName, DataTypeMapping theMapping, DS2Emitter.ParameterInOutType inOut, DataTypes type, boolean array, String packageName, String ds2TypeName)
      {
         super(activityVarName, theMapping, type, array);
         this._inOut = inOut;
         this._nativeVarName = activityVarName;
         this._packageName = packageName;
         this._ds2TypeName = ds2TypeName;
      }

      /**
       * The way a parameter is referenced gets complicated by deprecated tables.
       * If deprecated or if we need a midtier wrapper, we need to append a current version prefix.
       * INT is handled explicitly here because the current version processing will just output INT.
       */
      @Override
      public String getParameterName(DS2Emitter.ParameterEncodingType encodingType)
      {
        // Midtier_DS2 uses the wire-prefixed request or reply name when the current-version
        // mapping needs encoding or the type is INT. DS2_DS2 uses the current-version prefix for
        // deprecated mappings and the wire prefix for INT. Any other parameter keeps its original
        // name.
        if (encodingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
        {
          // Example: an input named x whose current mapping requires encoding gets the name built
          // from the wire prefix, the request prefix and x.
          if (this.getCurrentVersionMapping().requiresEncoding())
          {
            /* we're adding the prefix just like the wrapper does */
              return this.getParameterName((String)null);
          }
          if (isInt())
          {
              return this.getParameterName((String)null);
          }
        }
        else if (encodingType == DS2Emitter.ParameterEncodingType.DS2_DS2)
        {
          // Deprecation is checked before INT, so a deprecated INT parameter gets the
          // current-version prefix instead of the wire prefix.
          if (this._typeMapping.isDeprecated())
          {
              return this.getParameterName(DS2Constants.CURRENT_VERSION_PARAMETER_PREFIX);
          }
          else if (isInt())
          {
              return this.getParameterName((String)null);
          }
        }
        else
        {
           // Only the two encodings above are handled; a null encoding also ends up here, because
           // both checks use identity comparison.
           throw new RDMAssertionException("Unexpected parameter encoding type");
        }

        return this._originalName;
      }

      /**
       * Builds the request or reply name of the parameter, depending on its in/out type,
       * using the given prefix, or the wire prefix when none is given.
       */
      private String getParameterName(String additionalPrefix)
      {
         // Output is tested first, so a parameter for which isOutput is true is named as a reply
         // even if it is also an input.
         if( this._inOut.isOutput() )
         {
            // A null prefix selects the wire prefix through the boolean overload, while a non-null
            // prefix takes the wire prefix's place.
            if( null == additionalPrefix)
            {
               return DS2Constants.getReplyParameterName(this._originalName, true);
            }
            else
            {
               return DS2Constants.getReplyParameterName(this._originalName, additionalPrefix);
            }
         }
         else
         {
            if( null == additionalPrefix)
            {
               return DS2Constants.getRequestParameterName(this._originalName, true);
            }
            else
            {
               return DS2Constants.getRequestParameterName(this._originalName, additionalPrefix);
            }
         }
      }

      @Override
      public String getDeclaration(DS2Emitter.ParameterEncodingType encodingType)
      {
         // The mapping builds the declaration from the encoding-dependent name, so the declared
         // name matches the one used in the decode and encode statements.
         return this._typeMapping.getParameterDeclaration(this.getParameterName(encodingType), this._inOut, encodingType);
      }

      /**
       * Get the data type for this parameter for the given encoding type
       */
      public String getDataType(final DS2Emitter.ParameterEncodingType encodingType)
      {
         // Only the mapping and the encoding decide the type; the direction and the name play no
         // part.
         return this._typeMapping.getParameterType(encodingType);
      }

      @Override
      public String getNativeVariableDeclaration()
      {
    	  //TODO: probably an issue for deprecated DS2 tables being sent in over deprecated channels
        return null;
      }

      @Override
      public String getAssignmentToNativeVariable()
      {
    	  //TODO: same as getNativeVariableDeclaration
        return null;
      }

      /**
       * DEP_TABLE5_6 is kept as it is instead of being replaced by its current version, so midtier
       * handling of that mapping uses its own encoding rules.
       */
      private DataTypeMapping getCurrentVersionMapping()
      {
         DataTypeMapping theMap = this._typeMapping;
         if( this._typeMapping != DataTypeMapping.DEP_TABLE5_6 )
         {
            theMap = this._typeMapping.getCurrentVersion();
         }

         return theMap;
      }

      /**
       * Statement assigning the incoming parameter to its native variable, or null if none is needed.
       */
      @Override
      public String getDecodeStatement(DS2Emitter.ParameterEncodingType encoding)
      {
         // Output-only parameters have nothing to read in.
         if( !this._inOut.isInput() )
         {
            return null;
         }

         if (encoding == DS2Emitter.ParameterEncodingType.Midtier_DS2)
         {
            DataTypeMapping theMap = this.getCurrentVersionMapping();

            // These cases test the same conditions as the Midtier_DS2 branch of getParameterName
            // and getNativeVariableDeclarationMidtier_DS2, so a statement appears only when the
            // parameter has a prefixed name and the native variable is declared.
            if( theMap.requiresEncoding() )
            {
              return theMap.getWireToNativeAssignment(this.getParameterName(encoding), this._nativeVarName);
            }
            else if( this.isInt() )
            {
              // Here the direct assignment takes the native variable first and the parameter
              // second; getEncodeStatement reverses the order to copy the value back out.
              return DataTypeMapping.getDirectAssignment(this._nativeVarName, this.getParameterName(encoding));
            }
            else
            {
               return null;
            }
         }
         else if (encoding == DS2Emitter.ParameterEncodingType.DS2_DS2)
         {
            if( this._typeMapping.isDeprecated() )
            {
              // The final true marks the incoming direction; getEncodeStatement passes false with
              // the two names swapped.
              return this._typeMapping.getDeprecatedPackageAssignment(this.getParameterName(encoding), this._nativeVarName, true);
            }
            else if( this.isInt() )
            {
              return DataTypeMapping.getDirectAssignment(this._nativeVarName, this.getParameterName(encoding));
            }
            else
            {
               return null;
            }
         }
         else
         {
            throw new RDMAssertionException("Unexpected parameter encoding type");
         }
      }

      /**
       * Statement assigning the native variable to the outgoing parameter, or null if none is needed.
       */
      @Override
      public String getEncodeStatement(DS2Emitter.ParameterEncodingType encoding)
      {
         // Input-only parameters need no statement to send a value back.
         if( !this._inOut.isOutput() )
         {
            return null;
         }

         if (encoding == DS2Emitter.ParameterEncodingType.Midtier_DS2)
         {
            DataTypeMapping theMap = this.getCurrentVersionMapping();

            if( theMap.requiresEncoding() )
            {
              return theMap.getNativeToWireAssignment(this._nativeVarName, this.getParameterName(encoding));
            }
            else if( this.isInt() )
            {
              return DataTypeMapping.getDirectAssignment(this.getParameterName(encoding), this._nativeVarName);
            }
            else
            {
               return null;
            }
         }
         else if (encoding == DS2Emitter.ParameterEncodingType.DS2_DS2)
         {
            if( this._typeMapping.isDeprecated() )
            {
              return this._typeMapping.getDeprecatedPackageAssignment(this._nativeVarName, this.getParameterName(encoding), false);
            }
            else if( this.isInt() )
            {
              return DataTypeMapping.getDirectAssignment(this.getParameterName(encoding), this._nativeVarName);
            }
            else
            {
               return null;
            }
         }
         else
         {
            throw new RDMAssertionException("Unexpected parameter encoding type");
         }
      }

      @Override
      public String getStringValue(DS2Emitter.ParameterEncodingType encodingType)
      {
        // Derived from the same encoding-dependent name as the declaration, so both refer to one
        // parameter name.
        return this._typeMapping.getParameterStringValue(this.getParameterName(encodingType), encodingType);
      }

      /* We want to check based on the ds2 type name only for this.  Deprecated function may use INTEGER */
      private boolean isInt()
      {
          // The comparison ignores case, and a null DS2 type name, as on the context item, counts
          // as not INT.
          return ("INT".equalsIgnoreCase(_ds2TypeName) || "INTEGER".equalsIgnoreCase(_ds2TypeName));
      }

      /* Types whose current version requires encoding need to be converted via midtier wrapper */
      private boolean needsMidtierWrapper()
      {
         // Calls getCurrentVersion directly, so unlike getCurrentVersionMapping it does not keep
         // DEP_TABLE5_6 as it is.
         DataTypeMapping theMap = this._typeMapping.getCurrentVersion();

         return theMap.requiresEncoding();
      }
   }

   public DS2ActivityMethodParameterList(List<ParameterDefinitionType> inputs, List<ParameterDefinitionType> outputs)
   {
	   // Builds the list without a context parameter.
	   this(inputs, outputs, false);
   }


   public DS2ActivityMethodParameterList(List<ParameterDefinitionType> inputs, List<ParameterDefinitionType> outputs, boolean usesContext)
   {
      this._usesContext = usesContext;

      this._parameterInfo = new ActivityParameterInfo(inputs, outputs);


      // Items are added in the order ActivityParameterInfo returns them, and this fixes the order
      // of the types and declarations produced later.
      for( ActivityParameterInfo.Item curParamInfo : this._parameterInfo.getParameters() )
      {
         this.addItem(curParamInfo._metadata, curParamInfo._inOut);
      }

      if( this._usesContext )
      {
         // The context uses a custom package mapping for tap_context at the default location and
         // is marked InOut; because its type and DS2 type are null, it never counts as INT.
         DataTypeMapping theMap = DataTypeMapping.getCustomPackageMapping(DS2Constants.PKGNAME_TAP_CONTEXT, DS2Emitter.PackageLocation.DEFAULT);
         Item curContext = new Item(DS2Constants.VARNAME_TAP_CONTEXT,
                                    theMap,
                                    DS2Emitter.ParameterInOutType.InOut,
                                    null,//context does not use DataType
                                    false,
                                    null,//common tap package
                                    null);//context does not use DS2 type
         this._contents.add(curContext);
      }
   }

   public DataTypeMapping getReturnTypeMapping()
   {
      // Taken from ActivityParameterInfo, not from the Items in this list.
      return this._parameterInfo._returnTypeMapping;
   }

   /**
    * Add a parameter for an activity method to the method
    * @param param
    * @param inOut
    */
   private void addItem(ParameterDefinitionType param, DS2Emitter.ParameterInOutType inOut)
   {
      // The mapping is chosen from the type, the array flag and the full property list, while the
      // two named properties are copied onto the Item; either one is null when absent.
      final String originalName = param.getName();
      final DataTypes rtdmType = param.getType();
      final boolean isArray = param.isArray();
      List<PropertyType> properties = param.getProperties();
      final DataTypeMapping theMap = DataTypeMapping.getMapping(rtdmType, isArray, param.getProperties());
      final Item curItem = new Item(originalName,
                                    theMap,
                                    inOut,
                                    rtdmType,
                                    isArray,
                                    this.findProperty(properties, "NativeDS2PackageName"),
                                    this.findProperty(properties, "DS2DataType"));
      this._contents.add(curItem);
   }

   /**
    * Return a list of the parameter types for the method declaration
    * @param encodingType
    */
   public List<String> getParameterTypes(DS2Emitter.ParameterEncodingType encodingType)
   {
      // One entry per Item in list order, context included, so the result lines up with the
      // declared parameters.
      final List<String> retVal = new ArrayList<String>();
      for( AbstractParameter baseItem : this._contents)
      {
         // Every element added in this class is an Item, and the cast relies on that.
         final Item item = (Item)baseItem;
         retVal.add(item.getDataType(encodingType));
      }
      return retVal;
   }

   @Override
   public List<String> getNativeVariableDeclarations(DS2Emitter.ParameterEncodingType encoding)
   {
      final List<String> retVal = new ArrayList<String>();
      for( AbstractParameter baseItem : this._contents)
      {
         final Item item = (Item)baseItem;
         String curVal;
         switch( encoding )
         {
            case Midtier_DS2:
               curVal = getNativeVariableDeclarationMidtier_DS2(item);
               break;

            case DS2_DS2:
               curVal = getNativeVariableDeclarationDS2_DS2(item);
               break;

            default:
               throw new RDMAssertionException("Invalid ParameterEncodingType");
         }
         // Items that need no native variable yield null and are left out, so the result can be
         // shorter than the parameter list and its positions do not line up with it.
         if( null != curVal )
         {
            retVal.add(curVal);
         }
      }
      return retVal;
   }

   private String getNativeVariableDeclarationMidtier_DS2(Item item)
   {
      DataTypeMapping mapping = item.getCurrentVersionMapping();
      // A mapping that needs encoding declares its own native variable with constructor syntax,
      // and INT gets a plain INT declaration; these are the same conditions as in
      // Item.getDecodeStatement for Midtier_DS2.
      if( mapping.requiresEncoding() )
      {
        return mapping.getNativeVariableDeclaration(item._nativeVarName, DataTypeMapping.DeclarationSyntax.CTOR);
      }
      else if(item.isInt())
      {
        // Example: an INT parameter named n yields the tokens DCL, INT, n and a semicolon, joined
        // by DS2FormattedWriter.asTokens.
        return DS2FormattedWriter.asTokens(DS2Constants.KWD_DECLARE, "INT", item._nativeVarName, ";");
      }
      else
      {
         return null;
      }
   }

   private String getNativeVariableDeclarationDS2_DS2(Item item)
   {
      // Under DS2_DS2, only a deprecated mapping that also needs encoding gets a constructed
      // native variable.
      if( item._typeMapping.isDeprecated() && item._typeMapping.requiresEncoding())
      {
        return item._typeMapping.getNativeVariableDeclaration(item._nativeVarName, DataTypeMapping.DeclarationSyntax.CTOR);
      }
      else if(item.isInt())
      {
        return DS2FormattedWriter.asTokens(DS2Constants.KWD_DECLARE, "INT", item._nativeVarName, ";");
      }
      else
      {
         return null;
      }
   }

   public boolean needsMidtierWrapper()
   {
      // Returns true at the first Item whose current-version mapping needs encoding; an empty list
      // returns false.
      for( AbstractParameter baseItem : this._contents)
      {
         Item item = (Item)baseItem;
         if(item.needsMidtierWrapper())
         {
            return true;
         }
      }
      return false;
   }

   /**
    * DS2 wrappers needed if there is an INT or a deprecated package instance
    */
   public boolean needsDS2Wrapper()
   {
      boolean usesInt = false;
      boolean isDeprecated = false;

      // An INT item skips the deprecation check, which leaves the result unchanged because INT
      // alone already makes it true.
      for( AbstractParameter baseItem : this._contents)
      {
         Item item = (Item)baseItem;
         if (item.isInt())
         {
           usesInt = true;
         }
         else if( item._typeMapping.isDeprecated() )
         {
            isDeprecated = true;
         }
      }

      return (isDeprecated || usesInt);
   }

   /**
    * Find property by name.
    * return null if not found.
    */
   private String findProperty(List<PropertyType> paramProperties, String nameToFind)
   {
      String retVal = null;

      // Names must match exactly, including case, and the first match wins if a name repeats.
      for( PropertyType prop : paramProperties )
      {
         if( prop.getName().equals(nameToFind) )
         {
            retVal = prop.getValue();
            break;
         }
      }
      return retVal;
   }
}
