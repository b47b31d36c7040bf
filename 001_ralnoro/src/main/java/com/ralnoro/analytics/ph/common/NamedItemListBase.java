package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RTDMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  List of instances of an certain item type, each of which is associated with a name.
 *  
 *  Duplicates are not allowed in the list, according to a name based equality rule. 
 */
public abstract class NamedItemListBase implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    *  Number of objects in the list
    */
   public int size()
   {
      // Entries are kept in a LinkedHashMap, so size counts distinct names and iteration follows
      // insertion order.
      return m_map.size();
   }

   /**
    *  Iterator over the list of objects
    */
   public Iterator<NamedItemInterface> iterator()
   {
      // The iterator is backed by the live map, so a call to add or delete during iteration makes
      // the next step throw ConcurrentModificationException.
      return m_map.values().iterator();
   }

   /**
    *  Iterator over the list of names
    */
   public Iterator<String> keyIterator()
   {
      return m_map.keySet().iterator();
   }

   /**
    * Retrieve an object from the list by name
    * 
    * @param name  Name of the object to look for
    * 
    * @return The object
    * 
    * @throws RTDMException if the specifed name/object is not defined in the list
    */
   protected NamedItemInterface getEntry(String name)
   {
      // A name that is present but mapped to a null item is reported as undefined, the same as an
      // absent name.
      NamedItemInterface entry = m_map.get(name);
      if (entry == null)
      {
         throw new RTDMException("Identifier " + name + " is not defined");
      }
      return entry;
   }

   /**
    * Check whether an object of the specified name is in list
    * 
    * @param name Name to check for
    * 
    * @return True if the name is in the list
    */
   public boolean contains(String name)
   {
      // A null item stored under a name counts as absent here, because the test is on the value
      // and not on the key.
      return null != m_map.get(name);
   }

   /**
    * Tries to retrieve an object of specified name from the list
    * 
    * @param name  Name to lookup
    * 
    * @return Object of the specified name, or null if it is not found
    */
   protected NamedItemInterface findEntry(String name)
   {
      return m_map.get(name);
   }

   /**
    *  Generate a string representing the list. 
    *  
    *  Essentially comma separated strings of the objects in the list.
    * 
    *  @return The generated string
    */
   @Override
   public String toString()
   {
      StringBuffer result = new StringBuffer();
      for (String name : m_map.keySet())
      {
         // Null items are skipped, so such a name never appears in the text and never gets a
         // separator.
         NamedItemInterface item = m_map.get(name);
         if (null != item)
         {
            if (result.length() > 0)
            {
               result.append(", ");
            }
            result.append(name);
            result.append(" = [");
            result.append(item.toString());
            result.append("]");
         }
      }
      return result.toString();
   }

   /**
    *  Add an object to the list. The name will be retrieved from the object.
    * 
    * @param item  Object to be added
    * 
    * @throws RTDMException if an object by this name already exists in the list
    */
   protected void add(NamedItemInterface item)
   {
      // The key comes from the item itself, so a null item throws NullPointerException before the
      // map is touched.
      add(item.getName(), item);
   }

   /**
    *  Add an object to the list by name and object.
    * 
    * @param name Name of the object to be added
    * @param item Object to be added
    * 
    * @throws RTDMException if an object by this name already exists in the list
    */
   protected void add(String name, NamedItemInterface item)
   {
      // Duplicate detection uses get, so a name already mapped to a null item can be overwritten
      // without error.
      if (m_map.get(name) == null)
      {
         m_map.put(name, item);
      }
      else
      {
         // The message uses item.getName(), which may differ from the key passed in when the
         // two-argument form is called directly.
         throw new RTDMException("Cannot add "+m_itemDescription+" '" + item.getName() + "' because it already exists.");
      }
   }

   /**
    *  Delete an object from the list by name
    * 
    * @param name Name of object to be deleted
    * 
    * @throws RTDMException If the specified name does not match any object in the list
    */
   protected void delete(String name)
   {
      // Removal and the existence check are one step; a name mapped to null is removed but still
      // reported as undefined.
      if (m_map.remove(name) == null)
      {
         throw new RTDMException("Identifier " + name + " is not defined");
      }
   }
   
   /**
    * Returns a snapshot copy in insertion order, so changes to the returned list do not affect
    * this one.
    */
   public List<NamedItemInterface> get()
   {
      return new ArrayList<NamedItemInterface>(m_map.values());
   }

   /**
    * The list of objects
    */
   protected final Map<String, NamedItemInterface> m_map = new LinkedHashMap<String, NamedItemInterface>();
   
   /**
    *  The generic name for the type of items stored in the list
    */
   protected String m_itemDescription;
}
