/*
 * Holds the callable function signatures that compiled expression trees are checked against,
 * grouped by function name in a map whose lists hold every overload of that name. Signatures enter
 * through the public addFunctionSignature, either one at a time (addActivityFunction, which also
 * carries a body string) or in bulk from addBuiltinFunctions. Each insert first asks
 * findSignatureMatch whether an overload with the same parameter types is already stored, so
 * inserts made through this class never file two overloads that agree on every parameter type.
 * Type comparison lives in areTypesEqual: the overload check calls it without conversion, and
 * compareNodeTypeToAllowedParameters calls it with conversion for a compiled argument node. A
 * changed flag is raised when an insert stores something new, by every remove call, by
 * removeAllForActivity when it drops a name and at the start of addBuiltinFunctions, and only
 * clearChangedFlag lowers it again.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.CaseInsensitiveMap;
import com.ralnoro.analytics.ph.common.exp.FunctionSignature.ImplicitConversion;
import com.ralnoro.analytics.ph.common.exp.FunctionSignature.IsConst;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A table starts empty from the no-argument constructor; the copy constructor gives new per-name
 * lists that share their FunctionSignature objects with the source table.
 */
public class FunctionTable implements Serializable{
	/**
	 * Maps a function name to the overloads registered under it. A list is created on the first
	 * insert of its name, and remove deletes the whole entry once it empties the list, so a list
	 * stored by this class always has at least one element; the copy constructor depends on that,
	 * because it reads the key from the first element.
	 */
	private CaseInsensitiveMap<Collection<FunctionSignature>> m_signatureMap;
	/**
	 * Dirty flag. Neither constructor leaves it set, equals and hashCode ignore it, and a rejected
	 * duplicate insert does not touch it.
	 */
	private boolean m_changed;


	/**
	 * Starts with no signatures at all; a caller that wants the built-in library must call
	 * addBuiltinFunctions afterwards, which raises the flag.
	 */
	public FunctionTable(){
		m_signatureMap = new CaseInsensitiveMap<Collection<FunctionSignature>>();
		m_changed = false;

	}


	/**
	 * The map and each name's list are new objects, so adding or removing overloads in the copy
	 * leaves rhs untouched, but the FunctionSignature objects themselves are the same instances as
	 * in rhs. The copy starts with its flag clear whatever the flag of rhs was.
	 */
	public FunctionTable(FunctionTable rhs){
		m_signatureMap = new CaseInsensitiveMap<Collection<FunctionSignature>>();

		// Walks the lists rather than the keys and rebuilds each key from the signatures, which
		// gives the same name the list was filed under when it was built by addFunctionSignature.
		for (final Collection<FunctionSignature> inSigs : rhs.m_signatureMap.values()) {
			final Iterator<FunctionSignature> itInSigs = inSigs.iterator();
			// next() on an empty list throws NoSuchElementException, so this relies on rhs holding
			// no empty lists; that holds unless a caller emptied one through getFunctionSignatures
			// or getSignaturesByName.
			final String key = itInSigs.next().getFnName();
			// A fresh ArrayList per name keeps later add and remove calls on this table from
			// reaching the lists of rhs.
			final Collection<FunctionSignature> outSigs = new ArrayList<FunctionSignature>();
			outSigs.addAll(inSigs);
			m_signatureMap.put(key,outSigs);
		}
		// The copy reports no change until it is itself modified.
		m_changed = false;

	}

	/**
	 * Returns the live map, not a copy: entries changed through it skip the duplicate check and
	 * never raise the changed flag.
	 */
	public CaseInsensitiveMap<Collection<FunctionSignature>> getFunctionSignatures() {
		return m_signatureMap;
	}

	/**
	 * The only way to lower the flag; pair it with getChangedFlag to learn whether anything
	 * changed after this call.
	 */
	public void clearChangedFlag() {
		m_changed = false;
	}

	/**
	 * True when the table was altered after construction or after the last clearChangedFlag.
	 */
	public boolean getChangedFlag() {
		return m_changed;
	}

	/**
	 * Returns the live list for the name, or null when nothing is stored under it; changes made to
	 * the returned list show up in the table but do not raise the flag.
	 */
	public Collection<FunctionSignature> getSignaturesByName(String fnName){
		return m_signatureMap.get(fnName);
	}

	/**
	 * Drops every name that begins with the activity name followed by a dot, compared in upper
	 * case. Example: activity "Calc" gives the prefix "CALC."; a stored "calc.total" upper-cases
	 * to "CALC.TOTAL" and is removed, while "Calculator.sum" and a bare "Calc" are kept because
	 * neither starts with "CALC.".
	 */
	public void removeAllForActivity(
		String activityName) {
		activityName = activityName + "."; //this prevents matching similar names
		// Both the prefix and each key are upper-cased with the JVM default locale, as
		// toUpperCase() without arguments does, so the test ignores case.
		activityName = activityName.toUpperCase();

		final List<String> sigNamesToRemove = new ArrayList<String>();

		//collect the names of all signatures belonging to the activity
		for (String curName : m_signatureMap.keySet()) {
			// The loop variable is overwritten with its upper-case form, and that form, not the
			// stored key, is what gets queued for removal.
			curName = curName.toUpperCase();
			// indexOf(...) == 0 means the prefix occurs at position 0, the same result startsWith
			// would give.
			if (curName.indexOf(activityName) == 0) {
				// Names are only collected here and removed in a second loop, so the map is never
				// changed while its keySet is being iterated.
				sigNamesToRemove.add(curName);
			}
		}

		for (final String curName : sigNamesToRemove) {
			// The upper-cased name is what gets passed to remove, so a mixed-case entry is found
			// only when the map matches keys regardless of case.
			m_signatureMap.remove(curName);
			// Set inside the loop, so the flag rises only when at least one name was queued; an
			// activity with no functions leaves it as it was.
			m_changed = true;
		}
	}

	/**
	 * Removes one overload, found by FunctionSignature's own equals inside Collection.remove, and
	 * drops the name entirely once its list is empty.
	 */
	public void remove(FunctionSignature fnSig){
		// Assumes the name is present: when it is not, getSignaturesByName returns null and the
		// next line throws NullPointerException.
		final Collection<FunctionSignature> sigsByName = getSignaturesByName(fnSig.getFnName());

		sigsByName.remove(fnSig);
		// Deleting the emptied entry keeps the rule that no stored list is empty, which the copy
		// constructor and findSignatureMatch rely on.
		if(sigsByName.size() == 0){
			m_signatureMap.remove(fnSig.getFnName());
		}
		// Raised even when the list held no equal signature and nothing was removed.
		m_changed = true;
	}

	/**
	 * Registers a function with a body string. It never has optional parameters and always uses
	 * ImplicitConversion.On. The result is whatever the table now holds for these parameter types:
	 * when an overload with the same types already exists, that earlier signature comes back with
	 * its own return type and body, and the new one is discarded.
	 */
	public FunctionSignature addActivityFunction(
			String fnName,
			ParseTreeType retType,
			FunctionParameter[] requiredParameters,
			IsConst isReadOnly,
			String fnBody) {
		// A null optional-parameter array goes straight to the FunctionSignature constructor; what
		// the signature stores for it is decided there.
		return addFunctionSignature(fnName,
				retType,
				requiredParameters,
				null,
				ImplicitConversion.On,
				isReadOnly,
				fnBody);
	}

	/**
	 * Built-in overload without optional parameters: the enum constant's name() becomes the
	 * function name and the body is null.
	 */
	private FunctionSignature addFunctionSignature(
			FunctionType key,
			ParseTreeType retType,
			FunctionParameter[] requiredParameters,
			ImplicitConversion implicitConversion,
			IsConst isReadOnly) {
		return addFunctionSignature(key.name(),
				retType,
				requiredParameters,
				null,
				implicitConversion,
				isReadOnly,
				null);
	}

	/**
	 * Built-in overload with an optional parameter list, which signatureMatches compares through
	 * getVariableParameters when deciding whether an overload is a duplicate.
	 */
	private FunctionSignature addFunctionSignature(
			FunctionType key,
			ParseTreeType retType,
			FunctionParameter[] requiredParameters,
			FunctionParameter[] optionalParameters,
			ImplicitConversion implicitConversion,
			IsConst isReadOnly) {
		return addFunctionSignature(key.name(),
				retType,
				requiredParameters,
				optionalParameters,
				implicitConversion,
				isReadOnly,
				null);
	}

	/**
	 * Builds the FunctionSignature and hands it to the public insert, so every add path of this
	 * class, built-in or activity, passes the same duplicate check.
	 */
	private FunctionSignature addFunctionSignature(
			String fnName,
			ParseTreeType retType,
			FunctionParameter[] requiredParameters,
			FunctionParameter[] optionalParameters,
			ImplicitConversion implicitConversion,
			IsConst isReadOnly,
			String fnBody) {
		final FunctionSignature value = new FunctionSignature(fnName,retType,
				requiredParameters,
				optionalParameters,
				implicitConversion,
				isReadOnly,fnBody);

		// The result can be a different object from value when an overload with equal parameter
		// types was already stored.
		return addFunctionSignature(value);
	}

	/**
	 * Inserts a signature unless one with the same parameter types is already filed under its
	 * name, and returns whichever object the table now holds for those types.
	 */
	public FunctionSignature addFunctionSignature(
			FunctionSignature fnSig) {

		// The first overload of a name creates its list in the else branch; later ones are
		// compared with the existing list.
		if (m_signatureMap.containsKey(fnSig.getFnName())) {
			// Duplicates are judged only by required and variable parameter types compared without
			// conversion; return type, const flag, conversion setting and body are never compared,
			// so an overload that differs only in those is dropped.
			final FunctionSignature duplicateSig = findSignatureMatch(fnSig);
			if(null == duplicateSig){
				//only add the signature if it's unique
				final Collection<FunctionSignature> values = m_signatureMap.get(fnSig.getFnName());
				// Appended at the end, so each list keeps registration order and
				// findSignatureMatch returns the earliest match.
				values.add(fnSig);
				m_changed = true;
			} else {
				// A rejected duplicate is only reported on standard output; nothing is thrown, and
				// the caller gets the stored signature back.
				final String dupString = fnSig.toString();
				System.out.println("Duplicate function signature found for " + dupString);
				// Swapping the local makes the method return the signature already in the table,
				// and the changed flag stays as it was.
				fnSig = duplicateSig;
			}
		} else {
			// An ArrayList so later overloads can be appended and remove can delete by equals.
			final Collection<FunctionSignature> values = new ArrayList<FunctionSignature>();
			values.add(fnSig);
			m_signatureMap.put(fnSig.getFnName(),values);
			m_changed = true;
		}
		// Either the argument, newly stored, or the earlier match; comparing the reference with
		// the argument tells a caller which happened.
		return fnSig;
	}

	/**
	 * Returns the first stored overload under the same name whose parameter types equal those of
	 * fnSig position by position, or null. The search is exact: no implicit conversion is tried,
	 * so it decides duplicates, not which overload a call should bind to.
	 */
	public FunctionSignature findSignatureMatch(
			FunctionSignature fnSig){
		// A name that was never registered gives null here.
		final Collection<FunctionSignature> signatures = m_signatureMap.get(fnSig.getFnName());

		// The size test covers lists emptied through getSignaturesByName or getFunctionSignatures,
		// since remove itself never leaves an empty list behind.
		if(null == signatures || signatures.size() == 0){
			return null;
		}

		// Stops at the first match in registration order.
		for (final FunctionSignature currentSignature : signatures) {
			if(signatureMatches(fnSig,currentSignature)){
				return currentSignature;
			}
		}

		// Reached when every stored overload differs from fnSig in the count or type of at least
		// one required or variable parameter.
		return null;
	}

	/**
	 * sig1 supplies the first argument of every type comparison, which matters because
	 * areTypesEqual tests isNull only on its first argument, so the relation is not symmetric.
	 */
	private static boolean signatureMatches(FunctionSignature sig1,FunctionSignature sig2){
		// The && short-circuits, so variable parameters are compared only when the required ones
		// already agree. Both getters must return arrays: the next method reads length from them
		// directly and would throw NullPointerException on null.
		return parametersMatchForSignature(sig1.getRequiredParameters(),sig2.getRequiredParameters())
		&& parametersMatchForSignature(sig1.getVariableParameters(),sig2.getVariableParameters());

	}

	/**
	 * Two lists match when they have the same length and each pair passes areTypesEqual without
	 * conversion. Example: (STRING, INT) against (STRING, INT, INT) fails on length, 2 against 3,
	 * before any type is compared, which is how the two SUBSTR overloads stay apart.
	 */
	private static boolean parametersMatchForSignature(
			FunctionParameter[] params1,
			FunctionParameter[] params2) {
		if(params1.length != params2.length) {
			return false;
		}

		// curNdx walks params2 in step with the for-each over params1; the length check above
		// keeps it in range.
		int curNdx = 0;
		for (final FunctionParameter param1 : params1) {
			final FunctionParameter param2 = params2[curNdx++];
			// With conversion off and no node, only array-ness, identity and the null and any
			// shortcuts decide.
			if(!areTypesEqual(param1.getType(),param2.getType(),false,null)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Used with a compiled argument node: true if its data type matches at least one of the given
	 * parameter types, tried in order and stopping at the first success; an empty array gives
	 * false. Example: an INT argument against MAX's optional list (FLOAT, FLOAT_A, INT, INT_A)
	 * succeeds at index 2 at the latest, and at index 0 if conversion is allowed and the converter
	 * accepts the pair.
	 */
	static boolean compareNodeTypeToAllowedParameters(
			CompiledTree node,
			FunctionParameter[] params,
			boolean allowTypeConversion) {
		for(int ndx=0; ndx<params.length; ndx++) {
			// The node's type goes first, so a node whose type reports isNull matches every
			// parameter with the same array-ness.
			if(areTypesEqual(node.getDataType(),
					params[ndx].getType(),
					allowTypeConversion,
					node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether type1 can stand where type2 is expected. Array-ness must agree first; then
	 * the types match if type1 is a null type, both are the same object, or either is an any type;
	 * failing that, and only when conversion is allowed, the converter is asked.
	 */
	private static boolean areTypesEqual(ParseTreeType type1,
			ParseTreeType type2,
			boolean allowTypeConversion,
			CompiledTree node) {

		// Checked before everything else, so no shortcut, not even isAny or isNull, can match an
		// array type with a non-array type.
		boolean isEqual = type1.isArray() == type2.isArray();
		if(isEqual){
			// type1 == type2 is reference identity, so ParseTreeType values are compared as
			// instances, not by equals; isNull is tested on type1 only.
			isEqual = type1.isNull() || type1 == type2 || type1.isAny() || type2.isAny();
			// Conversion is tried only when the direct tests failed and the caller asked for it;
			// parametersMatchForSignature always passes false, so duplicate detection never
			// converts.
			if(!isEqual && allowTypeConversion) {
				try {
					// verifyConversion signals refusal by throwing SemanticException rather than
					// by a return value, so reaching the next line means the conversion was
					// accepted. The parameter type goes first and the argument type second, with
					// the node passed along.
					CompiledTreeConverter.verifyConversion(type2, type1, node);
					isEqual = true;
				} catch (final SemanticException ex) {
					// The exception is swallowed and turned into false, so a refused conversion is
					// just a non-match and compareNodeTypeToAllowedParameters goes on to the next
					// candidate.
					isEqual = false;
				}
			}
		}

		return isEqual;
	}

	/**
	 * True when both tables hold the same names and, name by name, the same signatures. Names are
	 * compared regardless of case. m_changed is not compared.
	 */
	@Override
	public boolean equals(Object rhsObj){
		// A null argument fails instanceof, so it compares unequal without a separate null check.
		if (!(rhsObj instanceof FunctionTable)
			) {
			return false;
		}

		final FunctionTable rhs = (FunctionTable)rhsObj;
		// The name counts must agree before any lookup, so a table with an extra name fails
		// without a scan.
		if (m_signatureMap.keySet().size() != rhs.m_signatureMap.keySet().size()) {
			return false;
		}
		// With equal counts, finding every lhs name in rhs means both tables hold the same set of
		// names.
		for (final String lhsName : m_signatureMap.keySet()) {
			final Collection<FunctionSignature> lhsSigs = m_signatureMap.get(lhsName);
			// rhs is searched with the key as lhs stores it, so a name stored in different case on
			// each side is found only through the map's own key matching.
			final Collection<FunctionSignature> rhsSigs = rhs.m_signatureMap.get(lhsName);
			if(null == rhsSigs) {
				return false;
			}
			// Containment is checked in both directions, so order and repeats do not matter: lists
			// [a, b] and [b, a] compare equal. FunctionSignature.equals decides each contains
			// call.
			for(final FunctionSignature lhsSig : lhsSigs) {
				if(!rhsSigs.contains(lhsSig)) {
					return false;
				}
			}
			// Without this reverse pass, an rhs list holding every lhs overload plus one more
			// would still compare equal.
			for(final FunctionSignature rhsSig : rhsSigs) {
				if(!lhsSigs.contains(rhsSig)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Built from the upper-cased names only, so tables that compare equal give the same value.
	 */
	@Override
	public int hashCode(){
		// An empty table hashes to 0.
		int hash = 0;
		for (final String name : m_signatureMap.keySet()) {
			// Addition is order-independent, so map iteration order does not change the result,
			// and int overflow simply wraps. Example: names "A" and "B" give 65 + 66 = 131.
			// Signatures are not hashed, so tables that differ only in their overloads collide.
			hash += name.toUpperCase().hashCode();
		}
		return hash;
	}

	/**
	 * Registers the fixed built-in library, one insert per overload, keyed by FunctionType.name().
	 * Overloads of one name are told apart only by parameter count and types. Several families
	 * pass a null required list plus an optional list of FLOAT, FLOAT_A, INT and INT_A so that any
	 * mix of numbers and numeric arrays fits. The flag is raised up front, so a second call, in
	 * which every signature is reported as a duplicate and nothing is stored, still leaves it set.
	 */
	public void addBuiltinFunctions() {
		/**
		 * Built-In Functions
		 */
		m_changed = true;

		/**
		 * //date & time
		 */
		addFunctionSignature(FunctionType.YEAR,
				ParseTreeType.INT,
				new FunctionParameter[]{
						new FunctionParameter(
								ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);

		// Same shape as YEAR, one DATE argument and an INT result, but under its own name and so
		// in its own list.
		addFunctionSignature(FunctionType.MONTH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// A name with no stored list skips findSignatureMatch altogether, so this first DAY insert
		// is never compared with anything.
		addFunctionSignature(FunctionType.DAY,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// First HOUR overload; the TIME form and the (DATE, STRING) form below join this list in
		// that order.
		addFunctionSignature(FunctionType.HOUR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// First of three MINUTE overloads: DATE, then TIME, then (DATE, STRING).
		addFunctionSignature(FunctionType.MINUTE,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Starts SECOND's list; registration order decides which overload findSignatureMatch meets
		// first.
		addFunctionSignature(FunctionType.SECOND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Kept only if areTypesEqual(TIME, DATE) is false, otherwise reported as a duplicate with
		// the DATE form kept. No conversion is tried in that check, so a DATE-to-TIME conversion
		// elsewhere cannot merge the two.
		addFunctionSignature(FunctionType.HOUR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.TIME)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Compared with MINUTE(DATE) by the same exact-type rule; both return INT, though return
		// types are never part of the check.
		addFunctionSignature(FunctionType.MINUTE,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.TIME)
			},
			ImplicitConversion.On,
			IsConst.True);

		// After this, HOUR, MINUTE and SECOND each hold two one-argument overloads that differ
		// only in argument type.
		addFunctionSignature(FunctionType.SECOND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.TIME)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Returns TIME from a DATE; the return type is stored in the signature but has no role in
		// duplicate detection.
		addFunctionSignature(FunctionType.TIMEPART,
				ParseTreeType.TIME,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Returns the type it takes; its (DATE, STRING) overload below stays apart by length 2
		// against 1.
		addFunctionSignature(FunctionType.DATEPART,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);



		// One DATE argument with an INT result; its (DATE, STRING) partner comes in the second
		// date block.
		addFunctionSignature(FunctionType.WEEKDAY,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// null stands for the required list. TODAY(STRING) below is compared with whatever
		// FunctionSignature stores for it, and parametersMatchForSignature reads length from both
		// sides, so that stored value has to be an array.
		addFunctionSignature(FunctionType.TODAY,
				ParseTreeType.DATE,
				null /* no params */,
				ImplicitConversion.On,
				IsConst.True);


		// Same no-argument form as TODAY; DATETIME(STRING) later joins this list.
		addFunctionSignature(FunctionType.DATETIME,
				ParseTreeType.DATE,
				null /* no params */,
				ImplicitConversion.On,
				IsConst.True);


		// The function named TIME is keyed by the enum's name() string and is unrelated to the
		// TIME parameter type used above.
		addFunctionSignature(FunctionType.TIME,
				ParseTreeType.TIME,
				null /* no params */,
				ImplicitConversion.On,
				IsConst.True);

		// Three INT arguments with ImplicitConversion.Off stored in the signature, unlike the
		// one-argument date functions above, which store On.
		addFunctionSignature(FunctionType.MDY,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);



		// One DATE argument and an INT result; its (DATE, STRING) overload has length 2, so the
		// two never collide.
		addFunctionSignature(FunctionType.QTR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Two INT arguments with conversion off; the three-argument YYQ below differs by length.
		addFunctionSignature(FunctionType.YYQ,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


		// Builds a TIME from three INT arguments, again with conversion off.
		addFunctionSignature(FunctionType.HMS,
				ParseTreeType.TIME,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


		// A DATE followed by three INTs. Types are compared by position, so (INT, INT, INT, DATE)
		// would count as a different overload.
		addFunctionSignature(FunctionType.DHMS,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);

		/**
		 * Date & time functions with an additional string argument
		 */
		addFunctionSignature(FunctionType.YEAR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Length 2 against the DATE form's 1 keeps this overload, and MONTH ends up with two
		// entries.
		addFunctionSignature(FunctionType.MONTH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// parametersMatchForSignature returns false on the length test before DATE is ever
		// compared with DATE.
		addFunctionSignature(FunctionType.DAY,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Third HOUR overload; compared with both (DATE) and (TIME), and each comparison fails on
		// length.
		addFunctionSignature(FunctionType.HOUR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Appended after the TIME form, so MINUTE's list order is (DATE), (TIME), (DATE, STRING).
		addFunctionSignature(FunctionType.MINUTE,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// findSignatureMatch scans the two SECOND overloads already stored before this one is
		// accepted.
		addFunctionSignature(FunctionType.SECOND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Same TIME result as the one-argument form; only the extra STRING separates them.
		addFunctionSignature(FunctionType.TIMEPART,
				ParseTreeType.TIME,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Joins DATEPART's list by length alone.
		addFunctionSignature(FunctionType.DATEPART,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);



		// Second WEEKDAY overload, kept by its length of 2.
		addFunctionSignature(FunctionType.WEEKDAY,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Against the no-argument TODAY this differs by length only if that signature stores an
		// empty array for its null list.
		addFunctionSignature(FunctionType.TODAY,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Pairs with the no-argument DATETIME under the same length rule as TODAY.
		addFunctionSignature(FunctionType.DATETIME,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Second TIME function overload, one STRING against none.
		addFunctionSignature(FunctionType.TIME,
				ParseTreeType.TIME,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Four required arguments with conversion off; the trailing STRING gives length 4 against
		// MDY's earlier 3.
		addFunctionSignature(FunctionType.MDY,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.Off,
			IsConst.True);



		// Second QTR overload, DATE then STRING.
		addFunctionSignature(FunctionType.QTR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Three arguments against YYQ's earlier two, conversion still off.
		addFunctionSignature(FunctionType.YYQ,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.Off,
			IsConst.True);


		// Five arguments, the longest date signature; it differs from the four-argument DHMS by
		// length.
		addFunctionSignature(FunctionType.DHMS,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.Off,
			IsConst.True);


		// Two DATE arguments and an INT result; conversion is on, stored in the signature for
		// later binding.
		addFunctionSignature(FunctionType.DATDIF,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// The three-argument DATDIF; the length test alone separates it from the two-argument one.
		addFunctionSignature(FunctionType.DATDIF,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);



		// Same parameter shape as DATDIF but a separate name, so the two never meet in
		// findSignatureMatch.
		addFunctionSignature(FunctionType.YRDIF,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Second YRDIF overload, kept by length 3 against 2.
		addFunctionSignature(FunctionType.YRDIF,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// STRING comes first here, unlike the date functions above where the STRING is last;
		// parametersMatchForSignature compares by position, so this order is part of the
		// signature.
		addFunctionSignature(FunctionType.INTCK,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Adds a trailing STRING to INTCK, length 4 against 3.
		addFunctionSignature(FunctionType.INTCK,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Returns a DATE from (STRING, DATE, INT); the INT in third place distinguishes it from
		// INTCK's shape, though the two names are stored apart anyway.
		addFunctionSignature(FunctionType.INTNX,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Four-argument INTNX, kept by length.
		addFunctionSignature(FunctionType.INTNX,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		/**
		 * Interval formatting functions
		 */
		addFunctionSignature(FunctionType.INTFMT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.BOOL)
			},
			ImplicitConversion.On,
			IsConst.True);


		/**
		 * Timezone Functions
		 */
		addFunctionSignature(FunctionType.GETCLIENTTIMEZONEID,
				ParseTreeType.STRING,
				null /* no params */,
				ImplicitConversion.On,
				IsConst.True);


		// Second no-argument registration in the time zone group, under its own name.
		addFunctionSignature(FunctionType.GETSERVERTIMEZONEID,
				ParseTreeType.STRING,
				null /* no params */,
				ImplicitConversion.On,
				IsConst.True);


		// Takes a DATE and returns a STRING; each time zone name holds one overload except
		// GETDATEINTIMEZONE.
		addFunctionSignature(FunctionType.GETTIMEZONEID,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE)
			},
			ImplicitConversion.On,
			IsConst.True);


		// First GETDATEINTIMEZONE overload, (DATE, STRING).
		addFunctionSignature(FunctionType.GETDATEINTIMEZONE,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.DATE),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Same length as the previous overload, so it is kept only because the first position
		// differs; with conversion off, STRING against DATE matches only if one of them reports
		// isNull or isAny.
		addFunctionSignature(FunctionType.GETDATEINTIMEZONE,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		/**
		 * Array Functions
		 */

		addFunctionSignature(FunctionType.DIM,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY_A)
			},
			ImplicitConversion.On,
			IsConst.True);


		// ANY_A as the single parameter lets one signature serve arrays of every element type, in
		// place of one overload per type as the array functions below use.
		addFunctionSignature(FunctionType.HBOUND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY_A)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Same single ANY_A parameter as DIM and HBOUND.
		addFunctionSignature(FunctionType.LBOUND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY_A)
			},
			ImplicitConversion.On,
			IsConst.True);

		/**
		 * Character Functions
		 */

		addFunctionSignature(FunctionType.LENGTH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// One STRING argument with an INT result, the same shape as LENGTH under a different name.
		addFunctionSignature(FunctionType.LENGTHC,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


		// Third length variant, stored separately because the key is the name, not the shape.
		addFunctionSignature(FunctionType.LENGTHN,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		LEFT(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.LEFT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		RIGHT(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.RIGHT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		TRIM(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.TRIM,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		STRIP(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.STRIP,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		LOWCASE(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.LOWCASE,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		UPCASE(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.UPCASE,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SUBSTR(
//		  ByRef S String (VARCHAR),
//		  Start Int
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.SUBSTR,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


//		SUBSTR(
//		  ByRef S String (VARCHAR),
//		  Start Int,
//		  Length Int
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.SUBSTR,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


//		CAT(
//		  ByRef FirstString String (VARCHAR),
//		        OptionalString String (VARCHAR),...
//		): String
		addFunctionSignature(FunctionType.CAT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		CATS(
//		  ByRef FirstString String (VARCHAR),
//		        OptionalString ByRef SomeStrings String (VARCHAR),...
//		): String
		addFunctionSignature(FunctionType.CATS,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		CATT(
//		  ByRef String1 String (VARCHAR),
//		  OptionalString ByRef SomeStrings String (VARCHAR),...
//		): String
		addFunctionSignature(FunctionType.CATT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		CATX(
//		  ByRef String1 String (VARCHAR),
//		  Delimeter String,
//		  OptionalString ByRef SomeStrings String (VARCHAR),...
//		): String
		addFunctionSignature(FunctionType.CATX,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		REPEAT(
//		  ByRef S String (VARCHAR),
//		  Count Int
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.REPEAT,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


//		REVERSE(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.REVERSE,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COMPBL(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.COMPBL,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		COMPRESS(
//		  ByRef S String (VARCHAR)
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.COMPRESS,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COMPRESS(
//		  ByRef S String (VARCHAR),
//		  Chars String
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.COMPRESS,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COMPRESS(
//		  ByRef S String (VARCHAR),
//		  Chars String,
//		  Modifiers String
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.COMPRESS,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FIND(
//		  ByRef S String (VARCHAR),
//		  Substring String
//		): Int
		//String
		addFunctionSignature(FunctionType.FIND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		FIND(
//		  ByRef S String (VARCHAR),
//		  Substring String,
//		  Modifiers String
//		): Int
		//String
		addFunctionSignature(FunctionType.FIND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FIND(
//		  ByRef S String (VARCHAR),
//		  Substring String,
//		  startpos Int
//		): Int
		//String
		addFunctionSignature(FunctionType.FIND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FIND(
//		  ByRef S String (VARCHAR),
//		  Substring String,
//		  Modifiers String,
//		  startpos Int
//		): Int
		//String
		addFunctionSignature(FunctionType.FIND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FIND(
//		  ByRef S String (VARCHAR),
//		  Substring String,
//		  startpos Int,
//		  Modifiers String
//		): Int
		//String
		addFunctionSignature(FunctionType.FIND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SCAN(
//		  ByRef S String (VARCHAR),
//		  n Int
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.SCAN,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SCAN(
//		  ByRef S String (VARCHAR),
//		  n Int,
//		  Delimeter String
//		): String (VARCHAR)
		//String
		addFunctionSignature(FunctionType.SCAN,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COUNT(
//		  ByRef S String (VARCHAR),
//		  Substring String
//		): Int
		//String
		addFunctionSignature(FunctionType.COUNT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COUNT(
//		  ByRef S String (VARCHAR),
//		  Substring String,
//		  Modifiers String
//		): Int
		//String
		addFunctionSignature(FunctionType.COUNT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		INDEX(
//		  ByRef S String (VARCHAR),
//		  Substring String
//		): Int
		//String
		addFunctionSignature(FunctionType.INDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING),
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		MAX(
//		  OneEntry Float,
//		  OptionalFloatDistributionData Float,...
//		): Float
		addFunctionSignature(FunctionType.MAX,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MAX(
//		  ByRef FloatArray Float[]
//		): Float
		addFunctionSignature(FunctionType.MAX,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT_A)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MAX(
//		  ByRef IntArray Int[]
//		): Float
		addFunctionSignature(FunctionType.MAX,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MIN(
//		  OneEntry Float,
//		  OptionalFloatDistributionData Float,...
//		): Float
		addFunctionSignature(FunctionType.MIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MIN(
//		  ByRef FloatArray Float[]
//		): Float
		addFunctionSignature(FunctionType.MIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT_A)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);

//		MIN(
//		  ByRef IntArray Int[]
//		): Float
		addFunctionSignature(FunctionType.MIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		N(
//		  VAR Any,
//		  OptionalVars Any,...
//		): Int
		addFunctionSignature(FunctionType.N,
				ParseTreeType.INT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY),
				new FunctionParameter(
						ParseTreeType.ANY_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		RANGE(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.RANGE,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		ABS(
//
//		  ByRef D Float
//
//		): Float
		addFunctionSignature(FunctionType.ABS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{

				new FunctionParameter(
						ParseTreeType.FLOAT)

			},
			ImplicitConversion.On,
			IsConst.True);


//		ABS(
//
//		  ByRef I Int
//
//		): Int
		addFunctionSignature(FunctionType.ABS,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)

			},
			ImplicitConversion.On,
			IsConst.True);


//		MODZ(
//		  X Float,
//		  Y Float
//
//		): Float
		addFunctionSignature(FunctionType.MODZ,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MODZ(
//		  X Int,
//		  Y Int
//
//		): Int
		addFunctionSignature(FunctionType.MODZ,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		SQRT(
//		  D Float
//
//		): Float
		addFunctionSignature(FunctionType.SQRT,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		CEIL(
//		  ByRef D Float
//
//		): Float
		addFunctionSignature(FunctionType.CEIL,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FLOOR(
//		  ByRef D Float
//
//		): Float
		addFunctionSignature(FunctionType.FLOOR,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		INT(
//		  ByRef D Float
//
//		): Int
		addFunctionSignature(FunctionType.INT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		TRUNC(
//		  ByRef D Float
//
//		): Float
		addFunctionSignature(FunctionType.TRUNC,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		ROUND(
//		  ByRef D Float
//
//		): Float
		addFunctionSignature(FunctionType.ROUND,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		ROUND(
//		  ByRef D Float,
//		  M Float
//
//		): Float
		addFunctionSignature(FunctionType.ROUND,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		EXP(
//		  ByRef D Float
//		): Float
		addFunctionSignature(FunctionType.EXP,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		LOG(
//		  ByRef D Float
//		): Float
		addFunctionSignature(FunctionType.LOG,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		LOG10(
//		  ByRef D Float
//		): Float
		addFunctionSignature(FunctionType.LOG10,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		LOG2(
//		  ByRef D Float
//		): Float
		addFunctionSignature(FunctionType.LOG2,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);



//		MEAN(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.MEAN,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);



//		RMS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.RMS,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		GEOMEAN(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.GEOMEAN,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		HARMEAN(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.HARMEAN,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		STD(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.STD,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		STDERR(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.STDERR,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		CV(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.CV,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		VAR(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.VAR,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);



//		SKEWNESS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.SKEWNESS,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		KURTOSIS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.KURTOSIS,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SUM(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.SUM,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		CSS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.CSS,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		USS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.USS,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MISSING(
//		  ByRef Vars1 Any
//		): Int
		addFunctionSignature(FunctionType.MISSING,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY)
			},
			ImplicitConversion.On,
			IsConst.True);

		// Kept apart from MISSING(ANY) only by the isArray test: if ANY and ANY_A differ there,
		// areTypesEqual fails before the isAny shortcut is reached, otherwise this overload would
		// be reported as a duplicate.
		addFunctionSignature(FunctionType.MISSING,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.ANY_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		NMISS(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Int
		addFunctionSignature(FunctionType.NMISS,
				ParseTreeType.INT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SMALLEST(
//		  k Int,
//		  VAR Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.SMALLEST,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);

//		ORDINAL(
//		  K Int,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.ORDINAL,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		LARGEST(
//		  k Int,
//		  VAR Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.LARGEST,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);



//		MEDIAN(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.MEDIAN,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		IQR(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.IQR,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		MAD(
//		  ByRef Vars1 Float ,
//		  OptionalVars Float,...
//		): Float
		addFunctionSignature(FunctionType.MAD,
				ParseTreeType.FLOAT,
				null /* no required */,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT_A),
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT_A)
			},
			ImplicitConversion.On,
			IsConst.True);


//		FACT(
//		  ByRef OneInput Int
//		): Int
		addFunctionSignature(FunctionType.FACT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


//		COMB(
//		  ByRef TotalItems Int,
//		  SubsetSize Int
//		): Int
		addFunctionSignature(FunctionType.COMB,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);



//		PERM(
//		  ByRef TotalItems Int,
//		  SubsetSize Int
//		): Int
		addFunctionSignature(FunctionType.PERM,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.Off,
			IsConst.True);


//		COALESCE(
//		  ByRef VariableToSendBack Float,
//		  OptionalFloatDistributionData Float ,...
//		): Float
		addFunctionSignature(FunctionType.COALESCE,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		COALESCEC(
//		  VariableToSendBack String,
//		  OptionalFloatDistributionData String ,...
//		): String
		addFunctionSignature(FunctionType.COALESCEC,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);

//		CHOOSEN(
//		  ByRef WhichTarget Int,
//		  VariableToSendBack Float,
//		  OptionalFloatDistributionData Float,...<br/>
//		): Float
		addFunctionSignature(FunctionType.CHOOSEN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.Off,
			IsConst.True);

//		CHOOSEC(
//		  ByRef WhichTarget Int,
//		  VariableToSendBack String,
//		  OptionalFloatDistributionData String,...<br/>
//		): String
		addFunctionSignature(FunctionType.CHOOSEC,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.STRING)
			},
			ImplicitConversion.On,
			IsConst.True);


//		COS(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.COS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		ARCOS(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.ARCOS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		COSH(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.COSH,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		SIN(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.SIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		ARSIN(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.ARSIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		SINH(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.SINH,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		TAN(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.TAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		ATAN(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.ATAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);

//		ATAN2(
//			  ByRef Y Float,
//			  ByRef x Float<br/>
//			): Float
		addFunctionSignature(FunctionType.ATAN2,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT),
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


//		TANH(
//			  ByRef D Float
//			): Float
		addFunctionSignature(FunctionType.TANH,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.FLOAT)
			},
			ImplicitConversion.On,
			IsConst.True);


	    /**
	     * BAND (ByRef A INT, ByRef B INT): INT<br/>
	     * 1 if bit = 1 for both operands; or 0
	     */
		addFunctionSignature(FunctionType.BAND,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

	    /**
	     * BOR(ByRef A INT, ByRef B INT): INT
	     * 1 if bit is 1 in either operand
	     */
		addFunctionSignature(FunctionType.BOR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

	    /**
	     * BXOR (ByRef A INT, ByRef B INT): INT<br/>
	     * if bits are not equal, 1 is generated for each bit
	     */
		addFunctionSignature(FunctionType.BXOR,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

	    /**
	     * BNOT(ByRef A INT): INT
	     */
		addFunctionSignature(FunctionType.BNOT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

	    /**
	     * BLSHIFT(ByRef A INT, ByRef B INT): INT
	     */
		addFunctionSignature(FunctionType.BLSHIFT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);

	    /**
	     * BRSHIFT(ByRef A INT, ByRef B INT): INT
	     */
		addFunctionSignature(FunctionType.BRSHIFT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(
						ParseTreeType.INT),
				new FunctionParameter(
						ParseTreeType.INT)
			},
			ImplicitConversion.On,
			IsConst.True);




//		RANUNI(
//		   Seed Int
//		): Float
		addFunctionSignature(FunctionType.RANUNI,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				},
				ImplicitConversion.On,
				IsConst.True);

		// RANUNI's first form passes an empty array, while UNIFORM, RANNOR and NORMAL below pass
		// null; if FunctionSignature keeps that array, this INT form differs from it by length 1
		// against 0.
		addFunctionSignature(FunctionType.RANUNI,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		UNIFORM(
//		   Seed Int
//		): Float
		addFunctionSignature(FunctionType.UNIFORM,
				ParseTreeType.FLOAT,
				null,
				ImplicitConversion.On,
				IsConst.True);

		// Compared with the null-list UNIFORM above, so that signature must hold an array for the
		// length test to run.
		addFunctionSignature(FunctionType.UNIFORM,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		RANNOR(
//		   Seed Int
//		): Float
		addFunctionSignature(FunctionType.RANNOR,
				ParseTreeType.FLOAT,
				null,
				ImplicitConversion.On,
				IsConst.True);

		// Same pair as UNIFORM: no arguments, then one INT seed.
		addFunctionSignature(FunctionType.RANNOR,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		NORMAL(
//		   Seed Int
//		): Float
		addFunctionSignature(FunctionType.NORMAL,
				ParseTreeType.FLOAT,
				null,
				ImplicitConversion.On,
				IsConst.True);

		// Last of the random-number pairs, no arguments and then one INT.
		addFunctionSignature(FunctionType.NORMAL,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		ArrayAdd(
//		  ByRef List String List,
//		  Value String
//		): Void
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.False);

		// Every ArrayAdd overload pairs a list type with its element type; this one is kept apart
		// from the STRING form because INT_A and STRING_A fail the identity test at position 0.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.False);

		// FLOAT_A list with a FLOAT element; IsConst.False is stored, as for every ArrayAdd form.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.False);

		// DATE_A with DATE, two arguments like the overloads before it.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.False);

		// BOOL_A with BOOL; the TABLE pair below completes the two-argument ArrayAdd set.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.False);

		//table
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE_A),
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.False);


//		ArrayAdd(
//		  ByRef List String List,
//		  ByRef Index Int,
//		  Value String
//		): Void
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.False);

		// The three-argument forms put an INT between list and element; this one differs from
		// (STRING_A, INT, STRING) at position 0 and from every two-argument form by length.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.False);

		// FLOAT_A list, INT position, FLOAT element.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.False);

		// DATE_A list, INT position, DATE element.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.False);

		// BOOL_A list, INT position, BOOL element; the TABLE form follows.
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.False);

		//table
		addFunctionSignature(FunctionType.ARRAYADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.False);


//		ArrayAddAll(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Void
		addFunctionSignature(FunctionType.ARRAYADDALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// Both arguments have the same array type, so each element type needs its own overload.
		addFunctionSignature(FunctionType.ARRAYADDALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A)
				},
				ImplicitConversion.On,
				IsConst.False);

				// FLOAT_A twice, stored as its own ArrayAddAll overload.
				addFunctionSignature(FunctionType.ARRAYADDALL,
	    				ParseTreeType.VOID,
	    				new FunctionParameter[]{
	    				new FunctionParameter(ParseTreeType.FLOAT_A),
	    				new FunctionParameter(ParseTreeType.FLOAT_A)
	    				},
	    				ImplicitConversion.On,
	    				IsConst.False);


				// DATE_A twice.
				addFunctionSignature(FunctionType.ARRAYADDALL,
	    				ParseTreeType.VOID,
	    				new FunctionParameter[]{
	    				new FunctionParameter(ParseTreeType.DATE_A),
	    				new FunctionParameter(ParseTreeType.DATE_A)
	    				},
	    				ImplicitConversion.On,
	    				IsConst.False);


				// BOOL_A twice; a TABLE_A pair follows as the sixth overload.
				addFunctionSignature(FunctionType.ARRAYADDALL,
	    				ParseTreeType.VOID,
	    				new FunctionParameter[]{
	    				new FunctionParameter(ParseTreeType.BOOL_A),
	    				new FunctionParameter(ParseTreeType.BOOL_A)
	    				},
	    				ImplicitConversion.On,
	    				IsConst.False);
				//table
				addFunctionSignature(FunctionType.ARRAYADDALL,
	    				ParseTreeType.VOID,
	    				new FunctionParameter[]{
	    				new FunctionParameter(ParseTreeType.TABLE_A),
	    				new FunctionParameter(ParseTreeType.TABLE_A)
	    				},
	    				ImplicitConversion.On,
	    				IsConst.False);


//		ArrayContains(
//		  ByRef List String List,
//		  ByRef Target1 String
//		): Boolean
		addFunctionSignature(FunctionType.ARRAYCONTAINS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

		// ArrayContains stores IsConst.True, unlike the ArrayAdd forms, which store False.
		addFunctionSignature(FunctionType.ARRAYCONTAINS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

		// FLOAT_A with a FLOAT target.
		addFunctionSignature(FunctionType.ARRAYCONTAINS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// DATE_A with a DATE target.
		addFunctionSignature(FunctionType.ARRAYCONTAINS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);


		// Last ArrayContains overload; the family covers STRING, INT, FLOAT, DATE and BOOL lists.
		addFunctionSignature(FunctionType.ARRAYCONTAINS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayContainsAll(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Boolean
		addFunctionSignature(FunctionType.ARRAYCONTAINSALL,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A)
				},
				ImplicitConversion.On,
				IsConst.True);

		// Two INT_A lists with a BOOL result, stored as const.
		addFunctionSignature(FunctionType.ARRAYCONTAINSALL,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A)
				},
				ImplicitConversion.On,
				IsConst.True);

		// Two FLOAT_A lists.
		addFunctionSignature(FunctionType.ARRAYCONTAINSALL,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT_A)
				},
				ImplicitConversion.On,
				IsConst.True);

		// Two DATE_A lists.
		addFunctionSignature(FunctionType.ARRAYCONTAINSALL,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE_A)
				},
				ImplicitConversion.On,
				IsConst.True);

		// Two BOOL_A lists, closing the ArrayContainsAll set.
		addFunctionSignature(FunctionType.ARRAYCONTAINSALL,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL_A)
				},
				ImplicitConversion.On,
				IsConst.True);



//		ArrayRemoveAll(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Void
		addFunctionSignature(FunctionType.ARRAYREMOVEALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A)
				},
				ImplicitConversion.On,
				IsConst.False);

		// ArrayRemoveAll has the same parameter shapes as ArrayContainsAll but a VOID result and
		// IsConst.False; being a different name, it is never compared with those.
		addFunctionSignature(FunctionType.ARRAYREMOVEALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// FLOAT_A twice, non-const.
		addFunctionSignature(FunctionType.ARRAYREMOVEALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// DATE_A twice, non-const.
		addFunctionSignature(FunctionType.ARRAYREMOVEALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// BOOL_A twice, non-const.
		addFunctionSignature(FunctionType.ARRAYREMOVEALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL_A)
				},
				ImplicitConversion.On,
				IsConst.False);


//		ArrayRetainAll(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Void

		addFunctionSignature(FunctionType.ARRAYRETAINALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A)
				},
				ImplicitConversion.On,
				IsConst.False);

		// ArrayRetainAll repeats the RemoveAll shapes under its own name.
		addFunctionSignature(FunctionType.ARRAYRETAINALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// FLOAT_A twice.
		addFunctionSignature(FunctionType.ARRAYRETAINALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// DATE_A twice.
		addFunctionSignature(FunctionType.ARRAYRETAINALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// BOOL_A twice.
		addFunctionSignature(FunctionType.ARRAYRETAINALL,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL_A)
				},
				ImplicitConversion.On,
				IsConst.False);


//		ArraySubList(
//		  ByRef List String List,
//		  ByRef StartIndex Int,
//		  ByRef EndIndex Int
//		): String[]
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.STRING_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),

				},
				ImplicitConversion.On,
				IsConst.True);


		// The trailing comma after the last element is allowed by Java and adds no element, so
		// this list has length 3. The result type follows the list type, here INT_A.
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.INT_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),

				},
				ImplicitConversion.On,
				IsConst.True);


		// Returns FLOAT_A for a FLOAT_A list, same three-argument shape.
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.FLOAT_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),

				},
				ImplicitConversion.On,
				IsConst.True);


		// Returns DATE_A for a DATE_A list.
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.DATE_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),

				},
				ImplicitConversion.On,
				IsConst.True);


		// Returns BOOL_A for a BOOL_A list.
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.BOOL_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),

				},
				ImplicitConversion.On,
				IsConst.True);

		// TABLE_A form, written without the trailing comma the previous ones carry; both produce
		// three elements.
		addFunctionSignature(FunctionType.ARRAYSUBLIST,
				ParseTreeType.TABLE_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE_A),
				new FunctionParameter(ParseTreeType.INT),
				new FunctionParameter(ParseTreeType.INT),
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayClear(
//		  ByRef List String List
//		): Void
		addFunctionSignature(FunctionType.ARRAYCLEAR,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.False);


//		ArrayIsEmpty(
//		  ByRef List String List
//		): Boolean
		addFunctionSignature(FunctionType.ARRAYISEMPTY,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.True);

//
//		ArrayRemove(
//		  ByRef List String List,
//		  ByRef Index Int
//		): Void
		addFunctionSignature(FunctionType.ARRAYREMOVE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.False);

//		ArraySize(
//		  ByRef List String List
//		): Int
		addFunctionSignature(FunctionType.ARRAYSIZE,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayIndex(
//		  ByRef List String List,
//		  ByRef Target String
//		): Int
		addFunctionSignature(FunctionType.ARRAYINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

		// ArrayIndex has the same parameter shapes as ArrayContains but an INT result.
		addFunctionSignature(FunctionType.ARRAYINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// FLOAT_A list with a FLOAT target.
		addFunctionSignature(FunctionType.ARRAYINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// DATE_A list with a DATE target.
		addFunctionSignature(FunctionType.ARRAYINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);


		// BOOL_A list with a BOOL target.
		addFunctionSignature(FunctionType.ARRAYINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayLastIndex(
//		  ByRef List String List,
//		  ByRef Target String
//		): Int
		addFunctionSignature(FunctionType.ARRAYLASTINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

		// ArrayLastIndex mirrors ArrayIndex shape for shape under its own name.
		addFunctionSignature(FunctionType.ARRAYLASTINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// FLOAT_A with FLOAT.
		addFunctionSignature(FunctionType.ARRAYLASTINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// DATE_A with DATE.
		addFunctionSignature(FunctionType.ARRAYLASTINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);


		// BOOL_A with BOOL.
		addFunctionSignature(FunctionType.ARRAYLASTINDEX,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArraySort(
//		  ByRef List String List
//		): Void
		addFunctionSignature(FunctionType.ARRAYSORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// ArraySort takes a single typed list and stores IsConst.False.
		addFunctionSignature(FunctionType.ARRAYSORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// FLOAT_A list to sort.
		addFunctionSignature(FunctionType.ARRAYSORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// DATE_A list to sort.
		addFunctionSignature(FunctionType.ARRAYSORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A)
				},
				ImplicitConversion.On,
				IsConst.False);


		// BOOL_A list to sort.
		addFunctionSignature(FunctionType.ARRAYSORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A)
				},
				ImplicitConversion.On,
				IsConst.False);

//		ArrayBinarySearch(
//		  ByRef List String List,
//		  ByRef Target String
//		): Int
		addFunctionSignature(FunctionType.ARRAYBINARYSEARCH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

		// ArrayBinarySearch repeats the ArrayIndex shapes.
		addFunctionSignature(FunctionType.ARRAYBINARYSEARCH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

		// FLOAT_A with FLOAT.
		addFunctionSignature(FunctionType.ARRAYBINARYSEARCH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);


		// DATE_A with DATE.
		addFunctionSignature(FunctionType.ARRAYBINARYSEARCH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);


		// BOOL_A with BOOL.
		addFunctionSignature(FunctionType.ARRAYBINARYSEARCH,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayUnique(
//		  ByRef List String List,
//		  OutUniqueList Boolean
//		): Void
		addFunctionSignature(FunctionType.ARRAYUNIQUE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL),
				},
				ImplicitConversion.On,
				IsConst.False);


		// The BOOL is passed as an optional parameter list, so signatureMatches compares it
		// through getVariableParameters; all ArrayUnique forms share that list and differ only in
		// the required array type.
		addFunctionSignature(FunctionType.ARRAYUNIQUE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL),
				},
				ImplicitConversion.On,
				IsConst.False);


		// FLOAT_A list with the same optional BOOL.
		addFunctionSignature(FunctionType.ARRAYUNIQUE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL),
				},
				ImplicitConversion.On,
				IsConst.False);


		// DATE_A list with the same optional BOOL.
		addFunctionSignature(FunctionType.ARRAYUNIQUE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL),
				},
				ImplicitConversion.On,
				IsConst.False);


		// BOOL_A list with the same optional BOOL.
		addFunctionSignature(FunctionType.ARRAYUNIQUE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL),
				},
				ImplicitConversion.On,
				IsConst.False);

//		ArrayReverse(
//		  ByRef List String List
//		): Void
		addFunctionSignature(FunctionType.ARRAYREVERSE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A),
				},
				ImplicitConversion.On,
				IsConst.False);

//		ArrayEquals(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Boolean
		addFunctionSignature(FunctionType.ARRAYEQUALS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two INT_A lists with a BOOL result; the trailing comma adds no third element.
		addFunctionSignature(FunctionType.ARRAYEQUALS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two FLOAT_A lists.
		addFunctionSignature(FunctionType.ARRAYEQUALS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two DATE_A lists.
		addFunctionSignature(FunctionType.ARRAYEQUALS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two BOOL_A lists.
		addFunctionSignature(FunctionType.ARRAYEQUALS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL_A),
				},
				ImplicitConversion.On,
				IsConst.True);


//		ArrayDisjoint(
//		  ByRef List1 String List,
//		  ByRef List2 String List
//		): Boolean
		addFunctionSignature(FunctionType.ARRAYDISJOINT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING_A),
				new FunctionParameter(ParseTreeType.STRING_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// ArrayDisjoint repeats the ArrayEquals shapes under its own name.
		addFunctionSignature(FunctionType.ARRAYDISJOINT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT_A),
				new FunctionParameter(ParseTreeType.INT_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two FLOAT_A lists.
		addFunctionSignature(FunctionType.ARRAYDISJOINT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT_A),
				new FunctionParameter(ParseTreeType.FLOAT_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two DATE_A lists.
		addFunctionSignature(FunctionType.ARRAYDISJOINT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.DATE_A),
				},
				ImplicitConversion.On,
				IsConst.True);


		// Two BOOL_A lists.
		addFunctionSignature(FunctionType.ARRAYDISJOINT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL_A),
				new FunctionParameter(ParseTreeType.BOOL_A),
				},
				ImplicitConversion.On,
				IsConst.True);

		/**
		 * Sql like function
		 */
		addFunctionSignature(FunctionType.LIKE,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);
		// The three-string LIKE differs from the two-string one by length only, since every
		// position is STRING.
		addFunctionSignature(FunctionType.LIKE,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

//		ToString(Arg StandardType):String
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// Each ToString overload stores ImplicitConversion.Off, so every argument type it accepts
		// is listed explicitly.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// DATE alone; the (DATE, STRING) form below is kept by length.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// Two arguments, DATE then STRING.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// If ANY_A reported isAny without also reporting isArray, this would match the earlier
		// TOSTRING(INT) and be dropped; it is kept only when the array test separates it from the
		// one-argument scalar forms.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// DATE_A with a STRING, length 2, so it never meets the single ANY_A form.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE_A),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// From here on each one-argument ToString is also compared with the stored ANY_A form; as
		// long as that type reports isArray and TIME does not, the any-type shortcut is never
		// reached.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TIME)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// BOOL, under the same array-ness condition against ANY_A.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.Off,
				IsConst.True);

		// STRING to STRING, still conversion off; the TABLE form follows.
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

		//table
		addFunctionSignature(FunctionType.TOSTRING,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		ToFloat(Arg StandardType):Float
		addFunctionSignature(FunctionType.TOFLOAT,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ToInt(Arg StandardType):Int
		addFunctionSignature(FunctionType.TOINT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		ToBoolean(Arg StandardType):Boolean
		addFunctionSignature(FunctionType.TOBOOLEAN,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.BOOL)
				},
				ImplicitConversion.On,
				IsConst.True);


//		ToFloat(Arg String):Float
		addFunctionSignature(FunctionType.TOFLOAT,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);


//		ToInt(Arg String):Int
		addFunctionSignature(FunctionType.TOINT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		ToBoolean(Arg String):Boolean
		addFunctionSignature(FunctionType.TOBOOLEAN,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);


//		SASDateToDateTime(
//		  ByRef sasDate Float
//		): DateTime
		addFunctionSignature(FunctionType.SASDATETODATETIME,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		SASDateTimeToDateTime(
//		  ByRef sasDate Float
//		): DateTime
		addFunctionSignature(FunctionType.SASDATETIMETODATETIME,
				ParseTreeType.DATE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.FLOAT)
				},
				ImplicitConversion.On,
				IsConst.True);

//		DateTimeToSASDate(
//		  ByRef d DateTime
//		): Float
		addFunctionSignature(FunctionType.DATETIMETOSASDATE,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);

//		DateTimeToSASDateTime(
//		  ByRef d DateTime
//		): Float
		addFunctionSignature(FunctionType.DATETIMETOSASDATETIME,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.DATE)
				},
				ImplicitConversion.On,
				IsConst.True);


		/**
		 * Table Functions
		 */
//		TableNew(): Table
		addFunctionSignature(FunctionType.TABLENEW,
				ParseTreeType.TABLE,
				null,
				ImplicitConversion.On,
				IsConst.True);

//		TableColumnDataGet(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType
//		): StandardType[]
		addFunctionSignature(FunctionType.TABLECOLUMNDATAGET,
				ParseTreeType.ANY_A,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableColumnsAdd(
//		  ByRef DataTable Table,
//		  ByRef ColumnsToAdd StandardType[] List
//		): Void
		addFunctionSignature(FunctionType.TABLECOLUMNSADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableColumnDataSet(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType,
//		  ByRef Data StandardType List
//		): Void
		addFunctionSignature(FunctionType.TABLECOLUMNDATASET,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableColumnDelete(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType
//		): Void
		addFunctionSignature(FunctionType.TABLECOLUMNDELETE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableColumnRename(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType,
//		  ByRef NewName String
//		): Void
		addFunctionSignature(FunctionType.TABLECOLUMNRENAME,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableColumnExists(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType
//		): Boolean
		addFunctionSignature(FunctionType.TABLECOLUMNEXISTS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableColumnGetType(
//		  ByRef DataTable Table,
//		  ByRef ColumnIndexOrName StandardType
//		): String
		addFunctionSignature(FunctionType.TABLECOLUMNGETTYPE,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableRowFirst(
//		  ByRef DataTable Table
//		): Boolean
		addFunctionSignature(FunctionType.TABLEROWFIRST,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableRowNext(
//		  ByRef DataTable Table
//		): Boolean
		addFunctionSignature(FunctionType.TABLEROWNEXT,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.True);


//		TableRowLast(
//		  ByRef DataTable Table
//		): Boolean
		addFunctionSignature(FunctionType.TABLEROWLAST,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.True);


//		TableRowPrevious(
//		  ByRef DataTable Table
//		): Boolean
		addFunctionSignature(FunctionType.TABLEROWPREVIOUS,
				ParseTreeType.BOOL,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableRowDelete(
//		  ByRef DataTable Table
//		): Void
		addFunctionSignature(FunctionType.TABLEROWDELETE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableRowColumnGet(
//		  ByRef DataTable Table  ,
//		  ByRef ColumnIndexOrName StandardType
//		): StandardType
		addFunctionSignature(FunctionType.TABLEROWCOLUMNGET,
				ParseTreeType.ANY,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableRowColumnSet(
//		  ByRef DataTable Table  ,
//		  ByRef ColumnIndexOrName StandardType,
//		  ByRef Data StandardType
//		): Void
		addFunctionSignature(FunctionType.TABLEROWCOLUMNSET,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.ANY)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableRowsAdd(
//		  ByRef DataTable Table,
//		  ByRef RowData StandardType List
//		): Void
		addFunctionSignature(FunctionType.TABLEROWSADD,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.False);

//		TableRowCount(
//		  ByRef DataTable Table
//		): Int
		addFunctionSignature(FunctionType.TABLEROWCOUNT,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.On,
				IsConst.True);

//		TableSelect(
//		  ByRef DataTable Table,
//		  ByRef WhereClause String,
//		  ByRef OrderByClause String
//		): Table
		addFunctionSignature(FunctionType.TABLESELECT,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableSelectTopN(
//		  ByRef DataTable Table,
//		  N Int
//		): Table
		addFunctionSignature(FunctionType.TABLESELECTTOPN,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableSelectBottomN(
//		  ByRef DataTable Table,
//		  N Int
//		): Table
		addFunctionSignature(FunctionType.TABLESELECTBOTTOMN,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableDelete(
//		  ByRef DataTable Table,
//		  ByRef WhereClause String
//		): Void
		addFunctionSignature(FunctionType.TABLEDELETE,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.False);

//		TableDeleteTopN(
//		  ByRef DataTable Table,
//		  N Int
//		): Void
		addFunctionSignature(FunctionType.TABLEDELETETOPN,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.False);

//		TableDeleteBottomN(
//		  ByRef DataTable Table,
//		  N Int
//		): Void
		addFunctionSignature(FunctionType.TABLEDELETEBOTTOMN,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.False);

//		TableSort(
//		  ByRef DataTable Table,
//		  ByRef OrderByClause String
//		): Void
		addFunctionSignature(FunctionType.TABLESORT,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.False);

//		TableEncode(
//		  ByRef DataTable Table
//		): String
		addFunctionSignature(FunctionType.TABLEENCODE,
				ParseTreeType.STRING,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableDecode(
//		  Base64 String
//		): Table
		addFunctionSignature(FunctionType.TABLEDECODE,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableUnion(
//		  ByRef DataTable1 Table,
//		  ByRef DataTable2 Table,
//		  ByRef OutputTable Table ,
//		  OptionalOutputRowAdditionMap String
//		): Void
		addFunctionSignature(FunctionType.TABLEUNION,
				ParseTreeType.VOID,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.TABLE)
				},
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.False);

//		TableInnerJoin(
//		  ByRef DataTable1 Table,
//		  ByRef DataTable2 Table,
//		  ByRef KeyColumnsInTable1 String,
//		  ByRef KeyColumnsInTable2 String
//		): Table
		addFunctionSignature(FunctionType.TABLEINNERJOIN,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);


//		TableBuild(
//		  ByRef ColumnNames String (VARCHAR)[] List,
//		  ByRef ColumnData Object[] List
//		): Table
		addFunctionSignature(FunctionType.TABLEBUILD,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.ANY_A),
				new FunctionParameter(ParseTreeType.ANY_A)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableCreateSortedCopy(
//		  ByRef DataTable Table,
//		  ByRef OrderByClause String
//		): Table
		addFunctionSignature(FunctionType.TABLECREATESORTEDCOPY,
				ParseTreeType.TABLE,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.Off,
				IsConst.True);


//		TableMax(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEMAX,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableMin(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEMIN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableN(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Int
		addFunctionSignature(FunctionType.TABLEN,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableNMiss(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Int
		addFunctionSignature(FunctionType.TABLENMISS,
				ParseTreeType.INT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableLargest(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String,
//		  k Int
//		): Float
		addFunctionSignature(FunctionType.TABLELARGEST,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);



//		TableSmallest(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String,
//		  k Int
//		): Float
		addFunctionSignature(FunctionType.TABLESMALLEST,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableOrdinal(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String,
//		  k Int
//		): Float
		addFunctionSignature(FunctionType.TABLEORDINAL,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING),
				new FunctionParameter(ParseTreeType.INT)
				},
				ImplicitConversion.Off,
				IsConst.True);

//		TableMedian(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEMEDIAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);


//		TableMAD(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEMAD,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableMean(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEMEAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableRMS(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLERMS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableGeoMean(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEGEOMEAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableHarMean(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEHARMEAN,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableStd(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLESTD,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableStdErr(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLESTDERR,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableCV(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLECV,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableVar(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEVAR,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableSkewness(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLESKEWNESS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableKurtosis(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEKURTOSIS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableSum(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLESUM,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableCSS(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLECSS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);



//		TableUSS(
//		  ByRef DataTable Table,
//		  ByRef ColumnName String
//		): Float
		addFunctionSignature(FunctionType.TABLEUSS,
				ParseTreeType.FLOAT,
				new FunctionParameter[]{
				new FunctionParameter(ParseTreeType.TABLE),
				new FunctionParameter(ParseTreeType.STRING)
				},
				ImplicitConversion.On,
				IsConst.True);


		// VOID result with IsConst.True, a combination the table accepts as it stands, since
		// return type and const flag are stored but never checked here.
		addFunctionSignature(FunctionType.PRINT,
	    		ParseTreeType.VOID,
	    		new FunctionParameter[]{
	    		new FunctionParameter(ParseTreeType.STRING)
	    		},
	    		ImplicitConversion.Off,
	    		IsConst.True);

		// Second PRINT overload, kept by length 2 against 1.
		addFunctionSignature(FunctionType.PRINT,
	    		ParseTreeType.VOID,
	    		new FunctionParameter[]{
	    		new FunctionParameter(ParseTreeType.STRING),
	    		new FunctionParameter(ParseTreeType.STRING)
	    		},
	    		ImplicitConversion.Off,
	    		IsConst.True);

		/*
		IsPrintLevelEnabled(
		  ByRef levelStr String
		): Boolean
		* */
		addFunctionSignature(FunctionType.ISPRINTLEVELENABLED,
	    		ParseTreeType.BOOL,
	    		new FunctionParameter[]{
	    		new FunctionParameter(ParseTreeType.STRING)
	    		},
	    		ImplicitConversion.Off,
	    		IsConst.True);


		 // No-argument signature passed as null, like TODAY; it is the only overload of its name,
		 // so no comparison runs.
		 addFunctionSignature(FunctionType.GETEVENTSIMULATIONDATE,
		    		ParseTreeType.DATE,
		    		null,
		    		ImplicitConversion.On,
		    		IsConst.True);


		 // Another no-argument registration, returning STRING.
		 addFunctionSignature(FunctionType.GETEVENTIDENTITY,
		    		ParseTreeType.STRING,
		    		null,
		    		ImplicitConversion.On,
		    		IsConst.True);

		 //datenew(date, string)
		 addFunctionSignature(FunctionType.DATENEW,
		    		ParseTreeType.DATE,
		    		new FunctionParameter[]{
	    			new FunctionParameter(ParseTreeType.DATE),
		    		new FunctionParameter(ParseTreeType.STRING)
		    		},
		    		ImplicitConversion.Off,
		    		IsConst.True);

			//datenew(date)
		 addFunctionSignature(FunctionType.DATENEW,
		    		ParseTreeType.DATE,
		    		new FunctionParameter[]{
		    		new FunctionParameter(ParseTreeType.DATE)
		    		},
		    		ImplicitConversion.Off,
		    		IsConst.True);

		//datenew(string, string)
		 addFunctionSignature(FunctionType.DATENEW,
		    		ParseTreeType.DATE,
		    		new FunctionParameter[]{
	    			new FunctionParameter(ParseTreeType.STRING),
		    		new FunctionParameter(ParseTreeType.STRING)
		    		},
		    		ImplicitConversion.Off,
		    		IsConst.True);

		 //datenew(string)
		 addFunctionSignature(FunctionType.DATENEW,
		    		ParseTreeType.DATE,
		    		new FunctionParameter[]{
		    		new FunctionParameter(ParseTreeType.STRING)
		    		},
		    		ImplicitConversion.Off,
		    		IsConst.True);

	    // Single STRING argument with conversion off, stored for whatever binds calls to it.
	    addFunctionSignature(FunctionType.MD5,
	    		ParseTreeType.STRING,
	    		new FunctionParameter[]{
	    		new FunctionParameter(ParseTreeType.STRING)
	    		},
	    		ImplicitConversion.Off,
	    		IsConst.True);

	    // Both value arguments and the result use ANY, so nothing in this signature ties the
	    // result type to the types of the two branches.
	    addFunctionSignature(FunctionType.IIF,
	    		ParseTreeType.ANY,
	    		new FunctionParameter[]{
	    		new FunctionParameter(ParseTreeType.BOOL),
	    		new FunctionParameter(ParseTreeType.ANY),
	    		new FunctionParameter(ParseTreeType.ANY)
	    		},
	    		ImplicitConversion.On,
	    		IsConst.True);

	}

}
