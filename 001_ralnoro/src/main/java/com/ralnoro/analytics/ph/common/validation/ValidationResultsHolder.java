/*
 * Holds two caller-supplied collections of validation results, errors and warnings, and offers
 * queries over them plus plain-text rendering. Each query method builds a Predicate and hands it
 * to filterResults, which scans only the errors collection and copies matches into a new list, so
 * warnings are never searched by those queries. deleteFromResults removes results of given types,
 * in place, from whatever collection the caller passes in. toString renders errors then warnings,
 * one English message per line, while toLocalizedString lets callers render a collection in the
 * default locale.
 */
package com.ralnoro.analytics.ph.common.validation;

import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionAlreadyInUseByAnotherFlow;
import com.ralnoro.analytics.ph.common.validation.results.InvalidActivityDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidActivityNode;
import com.ralnoro.analytics.ph.common.validation.results.InvalidActivityResourceMapEntry;
import com.ralnoro.analytics.ph.common.validation.results.InvalidEventDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidEventReferenceInFlowDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidFlowDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidGlobalMapEntry;
import com.ralnoro.analytics.ph.common.validation.results.InvalidGlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidSubFlowNode;
import com.ralnoro.analytics.ph.common.validation.results.InvalidSystemResourceDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidUserDefinedFunction;
import com.ralnoro.analytics.ph.common.validation.results.InvalidWorkingSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A ValidationResultsHolder contains validation errors and warnings from validating an entire
 * Process Flow Model, or some subset of a Process Flow Model.  Information is usually
 * returned to users in two forms. First a simple message is returned that can be 
 * displayed to the user as an error or warning.  This is typically invoked using
 * ValidationResultsHolder.toString().
 * 
 * If further action is required, these messages contain instances of ValidationResult.  By querying
 * for the type of ValidationResult, an application has complete knowledge about the validation
 * error or warning and can perform additional operations as determined by the application.
 *
 */
public class ValidationResultsHolder
{
    /**
     * Platform line ending, placed between messages so multi-line output matches the host system.
     */
    private static final String _LINESEP = System.getProperty("line.separator");
	
    /**
     * Both collections are stored by reference, not copied, and the getters return the same
     * objects, so changes made by the caller or by deleteFromResults are seen on both sides. Both
     * must be non-null, since isEmpty and toString dereference them without checks.
     */
    private final Collection<ValidationResult> _errors;
    private final Collection<ValidationResult> _warnings;
    
    public ValidationResultsHolder(final Collection<ValidationResult> errors, final Collection<ValidationResult> warnings) {
	   _errors = errors;
	   _warnings = warnings;
    }

    /**
     * True only when both are empty; a holder that has warnings but no errors is not empty.
     */
    public boolean isEmpty() {
	   return _errors.isEmpty() && _warnings.isEmpty();
    }

    public Collection<ValidationResult> getErrors() {
	   return _errors;
    }

    public Collection<ValidationResult> getWarnings() {
	   return _warnings;
    }

	/**
	 * The argument is typed Object, so each implementation does its own instanceof check and cast,
	 * as the anonymous predicates below do.
	 */
	public interface Predicate {
	    public boolean checkForInclusion(final Object validationResult);
	}

	/*
	 * Returns the errors accepted by the given predicate, so filters can come from elsewhere.
	 */ 
	public Collection<ValidationResult> filterResults(final Predicate predicate) {
	    // A fresh list is returned, so removing from it leaves _errors untouched; its order
	    // follows the iteration order of _errors.
	    Collection<ValidationResult> retVal = new ArrayList<ValidationResult>();

	    for (ValidationResult curResult : _errors) {
	    	if (predicate.checkForInclusion(curResult)) {
	    		retVal.add(curResult);
	    	}
	    }

	    return retVal;
	}
	
	/**
	 * Matches when the object is an instance of any listed class; isInstance also accepts
	 * subclasses and returns false for a null object.
	 */
	private static class PredicateMatchByType implements Predicate {
		private final Class<?>[] _typesToMatch;
		
		public PredicateMatchByType(final Class<?>[] typesToMatch) {
			_typesToMatch = typesToMatch;
		}
		
		public boolean checkForInclusion(final Object obj) {
			// A null array matches nothing, so deleteFromResults then removes nothing and returns
			// 0.
			if (null != _typesToMatch) {
				for (Class<?> curClass : _typesToMatch) {
					if (curClass.isInstance(obj)) {
		    		   return true;
					}
				}
			}
		    return false;
		}
	}
	
	/**
	 * Works on any collection passed in, not just this holder's own; it must support
	 * Iterator.remove. Example: results [A, B, A] with typesToDelete {A.class} returns 2 and
	 * leaves [B].
	 */
	public int deleteFromResults(final Class<?> [] typesToDelete, final Collection<ValidationResult> results) {
		int nDeleted = 0;
		Predicate predicate = new PredicateMatchByType(typesToDelete);
		
		Iterator<ValidationResult> it = results.iterator();
		while (it.hasNext()) {
			ValidationResult curResult = it.next();
			
			if (predicate.checkForInclusion(curResult)) {
				// Removing through the iterator keeps the loop valid; calling results.remove
				// inside the for-each style loop would make the iterator fail.
				it.remove();
				nDeleted++;
			}
	    }
		
		return nDeleted;
	}
	
	/**
	 * Returns every InvalidUserDefinedFunction error, whatever it names.
	 */
	public Collection<ValidationResult> getInvalidUserDefinedFunctionErrors() {
		Predicate pred = new Predicate() {

		   public boolean checkForInclusion(final Object obj) {
		       return (obj instanceof InvalidUserDefinedFunction);
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidResourceErrors(final String resourceName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidSystemResourceDefinition) {
		    	   final InvalidSystemResourceDefinition error = (InvalidSystemResourceDefinition)obj;
		    	   // Name matching is delegated to Utilities.nameEquals, so its comparison rules
		    	   // apply to every name-based query here.
		    	   if (Utilities.nameEquals(resourceName, error.getSystemResourceName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Matches InvalidActivityResourceMapEntry errors by resource name, whereas
	 * getInvalidResourceErrors matches InvalidSystemResourceDefinition errors for the same name;
	 * callers wanting both must call both.
	 */
	public Collection<ValidationResult> getInvalidActivityErrorsForResource(final String resourceName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidActivityResourceMapEntry) {
		    	   final InvalidActivityResourceMapEntry error = (InvalidActivityResourceMapEntry)obj;
		    	   if (Utilities.nameEquals(resourceName, error.getSystemResourceName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidActivityErrors() {
		Predicate pred = new Predicate() {

		   public boolean checkForInclusion(final Object obj) {
		       return (obj instanceof InvalidActivityDefinition);
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Same type as the overload above, narrowed to errors whose activity name matches.
	 */
	public Collection<ValidationResult> getInvalidActivityErrors(final String activityName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidActivityDefinition) {
		    	   final InvalidActivityDefinition error = (InvalidActivityDefinition)obj;
		    	   if (Utilities.nameEquals(activityName, error.getActivityName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Matches InvalidActivityNode errors, those raised inside flows, rather than
	 * InvalidActivityDefinition errors on the activity itself.
	 */
	public Collection<ValidationResult> getInvalidFlowErrorsForActivity(final String activityName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidActivityNode) {
		    	   final InvalidActivityNode error = (InvalidActivityNode)obj;
		    	   if (Utilities.nameEquals(activityName, error.getActivityName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidGlobalVariableErrors(final String globalVariableName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidGlobalVariableDefinition) {
		    	   final InvalidGlobalVariableDefinition error = (InvalidGlobalVariableDefinition)obj;
		    	   if (Utilities.nameEquals(globalVariableName, error.getGlobalVariableName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Counterpart of getInvalidGlobalVariableErrors: matches InvalidGlobalMapEntry errors by
	 * variable name instead of the variable's own definition errors.
	 */
	public Collection<ValidationResult> getInvalidFlowErrorsForGlobalVariables(final String globalVariableName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidGlobalMapEntry) {
		    	   final InvalidGlobalMapEntry error = (InvalidGlobalMapEntry)obj;
		    	   if (Utilities.nameEquals(globalVariableName, error.getGlobalVariableName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidEventErrors(final String eventName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidEventDefinition) {
		    	   final InvalidEventDefinition error = (InvalidEventDefinition)obj;
		    	   if (Utilities.nameEquals(eventName, error.getEventName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Two result types qualify: an InvalidEventReferenceInFlowDefinition or an InvalidSubFlowNode
	 * whose event name matches; a match on either is enough.
	 */
	public Collection<ValidationResult> getInvalidFlowErrorsForEvents(final String eventName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidEventReferenceInFlowDefinition) {
		    	   final InvalidEventReferenceInFlowDefinition error = (InvalidEventReferenceInFlowDefinition)obj;
		    	   if (Utilities.nameEquals(eventName, error.getEventName())) 
		    		   return true;
		       } else if (obj instanceof InvalidSubFlowNode) {
		    	   final InvalidSubFlowNode error = (InvalidSubFlowNode)obj;
		    	   if (Utilities.nameEquals(eventName, error.getEventName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Name-free form: every EventDefinitionAlreadyInUseByAnotherFlow error, whichever event it
	 * names.
	 */
	public Collection<ValidationResult> getEventAlreadyInUseErrors() {
		Predicate pred = new Predicate() {

		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof EventDefinitionAlreadyInUseByAnotherFlow) {
		    	   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getEventAlreadyInUseErrors(final String eventName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof EventDefinitionAlreadyInUseByAnotherFlow) {
		    	   final EventDefinitionAlreadyInUseByAnotherFlow error = (EventDefinitionAlreadyInUseByAnotherFlow)obj;
		    	   if (Utilities.nameEquals(eventName, error.getEventName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidFlowErrors() {
		Predicate pred = new Predicate() {

		   public boolean checkForInclusion(final Object obj) {
		       return (obj instanceof InvalidFlowDefinition);
		   }
		};
		
		return filterResults(pred);
	}
	
	/**
	 * Narrows InvalidFlowDefinition errors to those whose flow name matches.
	 */
	public Collection<ValidationResult> getInvalidFlowErrors(final String flowName) {
		Predicate pred = new Predicate() {
			
		   public boolean checkForInclusion(final Object obj) {
		       if (obj instanceof InvalidFlowDefinition) {
		    	   final InvalidFlowDefinition error = (InvalidFlowDefinition)obj;
		    	   if (Utilities.nameEquals(flowName, error.getFlowName())) 
		    		   return true;
		       }
		       
		       return false;
		   }
		};
		
		return filterResults(pred);
	}
	
	public Collection<ValidationResult> getInvalidWorkingSetErrors() {
		Predicate pred = new Predicate() {

		   public boolean checkForInclusion(final Object obj) {
		       return (obj instanceof InvalidWorkingSet);
		   }
		};
		
		return filterResults(pred);
	}

	/**
	 * Static so callers can append any collection into a shared buffer. Nothing is appended for an
	 * empty collection; null messages are skipped and add no separator, and the separator goes
	 * before every counted message but the first. Example: messages "a", null, "b" give "a" +
	 * separator + "b".
	 */
	public static void toString(final StringBuffer buf, final Collection<ValidationResult> c) {
		if (c.isEmpty()) return;
		
		String objStr = null;
		
		int count = 0;
		
		for (ValidationResult res : c) {
			 objStr = res.getMessage();
			 if (objStr == null) continue;
			 count++;
			 if (count != 1) {
				buf.append(_LINESEP);
			 }
			 
			 buf.append(objStr);
		}
	}

	/**
	 * Same logic as toString above, but each message comes from getLocalizedMessage, which formats
	 * in the JVM default locale instead of English.
	 */
	public static void toLocalizedString(final StringBuffer buf, final Collection<ValidationResult> c) {
		if (c.isEmpty()) return;
		
		String objStr = null;
		
		int count = 0;
		
		for (ValidationResult res : c) {
			 objStr = res.getLocalizedMessage();
			 if (objStr == null) continue;
			 count++;
			 if (count != 1) {
				buf.append(_LINESEP);
			 }
			 
			 buf.append(objStr);
		}
	}	
	
    /**
     * Errors come first, then warnings, both as English text because the static toString uses
     * getMessage.
     */
    @Override
    public String toString() {
		StringBuffer buf = new StringBuffer(); 
	
		toString(buf, _errors); 
		// keep the last error and the first warning on separate lines
		if (buf.length() > 0 && !_warnings.isEmpty()) {
			// Added only when the errors produced text and warnings exist, so output with no
			// errors has no leading blank line. Example: zero errors and one warning yield just
			// the warning's message.
			buf.append(_LINESEP);
		}
		toString(buf, _warnings);
	
		return buf.toString(); 
    }
}
