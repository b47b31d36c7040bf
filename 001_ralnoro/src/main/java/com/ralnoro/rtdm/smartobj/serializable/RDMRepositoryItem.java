package com.ralnoro.rtdm.smartobj.serializable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One repository item as written and read: its description, its XML text, its role and the ids of
 * the items it references directly, plus the dates and active flag the store keeps.
 */
public class RDMRepositoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Identifies an item by name and type. */
	public static class ItemID implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String _name;
		private final RDMSmartType _type;

		public ItemID(String name, RDMSmartType type) {
			_name = name;
			_type = type;
		}

		public String getName() {
			return _name;
		}

		public RDMSmartType getType() {
			return _type;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ItemID)) {
				return false;
			}
			ItemID other = (ItemID) obj;
			// Types are compared by identity, which holds because each RDMSmartType kind has a
			// single instance, also after deserialisation.
			return Objects.equals(_name, other._name) && _type == other._type;
		}

		@Override
		public int hashCode() {
			// Hashes the same fields that equals compares, so equal ids are one entry in the child
			// set.
			return Objects.hash(_name, _type);
		}

		@Override
		public String toString() {
			return _type + " " + _name;
		}
	}

	private final boolean _isNew;
	private final String _description;
	private final String _xmlText;
	private final RDMSmartTypeRole _role;
	/**
	 * A set of ids, so a child named twice with the same type is kept once. The field is final,
	 * and callers fill the set in place.
	 */
	private final Set<ItemID> _childItems = new HashSet<ItemID>();
	/**
	 * The dates and the active flag are set after construction through the setters; until then
	 * they are null, null and false.
	 */
	private Date _creationDate;
	private Date _modifiedDate;
	private boolean _isActive;

	/**
	 * Child links are not constructor arguments; add them to getChildItems() afterwards.
	 */
	public RDMRepositoryItem(boolean isNew, String description, String xmlText, RDMSmartTypeRole role) {
		_isNew = isNew;
		_description = description;
		_xmlText = xmlText;
		_role = role;
	}

	/** Whether the item is being created by this write. */
	public boolean getIsNew() {
		return _isNew;
	}

	public String getDescription() {
		return _description;
	}

	public String getXMLText() {
		return _xmlText;
	}

	public RDMSmartTypeRole getRole() {
		return _role;
	}

	/** The directly referenced items; the set is the item's own, so callers fill it in place. */
	public Set<ItemID> getChildItems() {
		return _childItems;
	}

	public Date getCreationDate() {
		return _creationDate;
	}

	public void setCreationDate(Date creationDate) {
		_creationDate = creationDate;
	}

	public Date getModifiedDate() {
		return _modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	public boolean getIsActive() {
		return _isActive;
	}

	public void setIsActive(boolean isActive) {
		_isActive = isActive;
	}
}
