/*
 * Builds a string one character at a time through chained calls: each method appends one fixed
 * character to a single private field and returns the same instance, so the next call can follow
 * directly. The only way to read the result is toString, which returns the text built so far
 * without clearing it. Because every call changes the same instance, the order of the calls is the
 * order of the characters, and an instance that has already been read keeps extending its earlier
 * text if more calls are made. ___ and dot call space and point, so they add exactly the
 * characters those methods add.
 */
package pt.wm.security;

/**
 * The Class ObfuscatedString.
 */
public class ObfuscatedString
{
	
	/** The _value. */
	private String _value = "";
	
	/**
	 * Instantiates a new obfuscated string.
	 */
	public ObfuscatedString()
	{
		// Nothing else is set up here; _value already starts as the empty string, so toString on a
		// fresh instance returns an empty string, never null.
		super();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Reading the value leaves it unchanged, so calling toString twice with no appends in
		// between gives equal strings, and later appends grow the same text.
		return _value;
	}
	/**
	 * Append lower a.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString a()
	{
		// Each append uses string concatenation, which builds a new String holding the old text
		// plus one character; a chain of n calls therefore copies the growing text n times.
		this._value += "a";

		return this;
	}
	
	/**
	 * Append lower b.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString b()
	{
		// Same pattern as a(): one character is appended and the same instance is returned, so the
		// lowercase methods can be combined in any order.
		this._value += "b";

		return this;
	}
	/**
	 * Append lower c.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString c()
	{
		this._value += "c";

		return this;
	}
	/**
	 * Append lower d.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString d()
	{
		this._value += "d";

		// The call order, not the order in which the methods are declared, fixes where each
		// character lands; d().a() yields "da".
		return this;
	}
	/**
	 * Append lower e.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString e()
	{
		this._value += "e";

		return this;
	}
	/**
	 * Append lower f.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString f()
	{
		this._value += "f";

		return this;
	}
	/**
	 * Append lower g.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString g()
	{
		this._value += "g";

		return this;
	}
	/**
	 * Append lower h.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString h()
	{
		this._value += "h";

		// Calling the same method repeatedly appends repeatedly: h().h() yields "hh", because
		// nothing here checks for or removes duplicates.
		return this;
	}
	/**
	 * Append lower i.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString i()
	{
		this._value += "i";

		return this;
	}
	/**
	 * Append lower j.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString j()
	{
		this._value += "j";

		return this;
	}
	/**
	 * Append lower k.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString k()
	{
		this._value += "k";

		return this;
	}
	/**
	 * Append lower l.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString l()
	{
		this._value += "l";

		// Lowercase l() and uppercase L() are separate methods because Java names are
		// case-sensitive; each appends its own case.
		return this;
	}
	/**
	 * Append lower m.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString m()
	{
		this._value += "m";

		return this;
	}
	/**
	 * Append lower n.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString n()
	{
		this._value += "n";

		return this;
	}
	/**
	 * Append lower o.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString o()
	{
		this._value += "o";

		return this;
	}
	/**
	 * Append lower p.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString p()
	{
		this._value += "p";

		return this;
	}
	/**
	 * Append lower q.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString q()
	{
		this._value += "q";

		return this;
	}
	/**
	 * Append lower r.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString r()
	{
		this._value += "r";

		return this;
	}
	/**
	 * Append lower s.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString s()
	{
		this._value += "s";

		return this;
	}
	/**
	 * Append lower t.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString t()
	{
		this._value += "t";

		return this;
	}
	/**
	 * Append lower u.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString u()
	{
		this._value += "u";

		return this;
	}
	/**
	 * Append lower v.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString v()
	{
		this._value += "v";

		return this;
	}
	/**
	 * Append lower w.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString w()
	{
		this._value += "w";

		return this;
	}
	/**
	 * Append lower x.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString x()
	{
		this._value += "x";

		return this;
	}
	/**
	 * Append lower y.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString y()
	{
		this._value += "y";

		return this;
	}
	/**
	 * Append lower z.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString z()
	{
		this._value += "z";

		// After z() every lowercase letter has its own method; the uppercase set below follows the
		// same one-character pattern.
		return this;
	}
	/**
	 * Append upper a.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString A()
	{
		// The uppercase methods differ from the lowercase ones only in the character appended; A()
		// after a() yields "aA".
		this._value += "A";

		return this;
	}
	/**
	 * Append upper b.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString B()
	{
		this._value += "B";

		return this;
	}
	/**
	 * Append upper c.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString C()
	{
		this._value += "C";

		return this;
	}
	/**
	 * Append upper d.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString D()
	{
		this._value += "D";

		return this;
	}
	/**
	 * Append upper e.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString E()
	{
		this._value += "E";

		return this;
	}
	/**
	 * Append upper f.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString F()
	{
		this._value += "F";

		return this;
	}
	/**
	 * Append upper g.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString G()
	{
		this._value += "G";

		return this;
	}
	/**
	 * Append upper h.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString H()
	{
		this._value += "H";

		return this;
	}
	/**
	 * Append upper i.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString I()
	{
		this._value += "I";

		return this;
	}
	/**
	 * Append upper j.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString J()
	{
		this._value += "J";

		return this;
	}
	/**
	 * Append upper k.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString K()
	{
		this._value += "K";

		return this;
	}
	/**
	 * Append upper l.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString L()
	{
		this._value += "L";

		return this;
	}
	/**
	 * Append upper m.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString M()
	{
		this._value += "M";

		return this;
	}
	/**
	 * Append upper n.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString N()
	{
		this._value += "N";

		return this;
	}
	/**
	 * Append upper o.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString O()
	{
		this._value += "O";

		return this;
	}
	/**
	 * Append upper p.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString P()
	{
		this._value += "P";

		return this;
	}
	/**
	 * Append upper q.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString Q()
	{
		this._value += "Q";

		return this;
	}

	/**
	 * R.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString R()
	{
		this._value += "R";

		// R() appends an uppercase R, like its neighbours, despite its shorter descriptive
		// comment.
		return this;
	}
	/**
	 * Append upper s.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString S()
	{
		this._value += "S";

		return this;
	}
	/**
	 * Append upper t.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString T()
	{
		this._value += "T";

		return this;
	}
	/**
	 * Append upper u.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString U()
	{
		this._value += "U";

		return this;
	}
	/**
	 * Append upper v.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString V()
	{
		this._value += "V";

		return this;
	}
	/**
	 * Append upper w.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString W()
	{
		this._value += "W";

		return this;
	}
	/**
	 * Append upper x.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString X()
	{
		this._value += "X";

		return this;
	}
	/**
	 * Append upper y.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString Y()
	{
		this._value += "Y";

		return this;
	}
	/**
	 * Append upper z.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString Z()
	{
		this._value += "Z";

		return this;
	}
	/**
	 * Append digit1.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _1()
	{
		// Digit methods carry a leading underscore because a Java identifier cannot start with a
		// digit; _1() appends the character "1", not a number.
		this._value += "1";

		return this;
	}
	/**
	 * Append digit2.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _2()
	{
		this._value += "2";

		return this;
	}
	/**
	 * Append digit3.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _3()
	{
		this._value += "3";

		return this;
	}
	/**
	 * Append digit4.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _4()
	{
		this._value += "4";

		return this;
	}
	/**
	 * Append digit5.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _5()
	{
		this._value += "5";

		return this;
	}
	/**
	 * Append digit6.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _6()
	{
		this._value += "6";

		return this;
	}
	/**
	 * Append digit7.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _7()
	{
		this._value += "7";

		return this;
	}
	/**
	 * Append digit8.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _8()
	{
		this._value += "8";

		return this;
	}
	/**
	 * Append digit9.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _9()
	{
		this._value += "9";

		return this;
	}
	/**
	 * Append digit0.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString _0()
	{
		// _0() is declared after _9(), but declaration order has no effect; _0()._1() yields "01".
		this._value += "0";

		return this;
	}

	/**
	 * Space.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString space()
	{
		this._value += " ";

		// Returning this here is what lets ___() call space() and ignore its result.
		return this;
	}

	/**
	 * Point.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString point()
	{
		this._value += ".";

		return this;
	}

	/**
	 * Dash.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString dash()
	{
		this._value += "-";

		return this;
	}

	/**
	 * Comma.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString comma()
	{
		this._value += ",";

		return this;
	}

	/**
	 * Semicolon.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString semicolon()
	{
		this._value += ";";

		return this;
	}

	/**
	 * Colon.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString colon()
	{
		this._value += ":";

		return this;
	}

	/**
	 * Apostrophe.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString apostrophe()
	{
		this._value += "'";

		return this;
	}

	/**
	 * Quotation.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString quotation()
	{
		// The escaped literal is a single double-quote character, so this call adds one character,
		// not two.
		this._value += "\"";

		return this;
	}

	/**
	 * Plus.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString plus()
	{
		this._value += "+";

		return this;
	}

	/**
	 * Equals.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString equals()
	{
		// This no-argument equals() is an overload that appends "="; it does not override
		// Object.equals(Object), so equality comparisons between instances still use Object's
		// identity comparison.
		this._value += "=";

		return this;
	}

	/**
	 * Paren_left.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString paren_left()
	{
		this._value += "(";

		return this;
	}

	/**
	 * Paren_right.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString paren_right()
	{
		this._value += ")";

		return this;
	}

	/**
	 * Asterisk.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString asterisk()
	{
		this._value += "*";

		return this;
	}

	/**
	 * Ampersand.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString ampersand()
	{
		this._value += "&";

		return this;
	}

	/**
	 * Caret.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString caret()
	{
		this._value += "^";

		return this;
	}

	/**
	 * Percent.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString percent()
	{
		this._value += "%";

		return this;
	}

	/**
	 * Dolar.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString dolar()
	{
		// The method is spelled dolar and appends the dollar sign; dolar() at the end of a chain
		// adds a final "$".
		this._value += "$";

		return this;
	}
	/**
	 * Pound.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString pound()
	{
		// pound() appends the "#" character.
		this._value += "#";

		return this;
	}

	/**
	 * At.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString at()
	{
		this._value += "@";

		return this;
	}

	/**
	 * Exclamation.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString exclamation()
	{
		this._value += "!";

		return this;
	}

	/**
	 * Back_slash.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString back_slash()
	{
		// The escaped literal is one backslash character, so the text grows by exactly one.
		this._value += "\\";

		return this;
	}

	/**
	 * Forward_slash.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString forward_slash()
	{
		this._value += "/";

		// forward_slash() appends "/", the counterpart of the single backslash above.
		return this;
	}

	/**
	 * Curly_left.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString curly_left()
	{
		this._value += "{";

		return this;
	}

	/**
	 * Curly_right.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString curly_right()
	{
		this._value += "}";

		return this;
	}

	/**
	 * Bracket_left.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString bracket_left()
	{
		this._value += "[";

		return this;
	}

	/**
	 * Bracket_right.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString bracket_right()
	{
		this._value += "]";

		return this;
	}

	/**
	 * Bar.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString bar()
	{
		this._value += "|";

		return this;
	}

	/**
	 * Less_than.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString less_than()
	{
		this._value += "<";

		return this;
	}

	/**
	 * Greater_than.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString greater_than()
	{
		this._value += ">";

		return this;
	}

	/**
	 * Underscore.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString underscore()
	{
		// underscore() appends "_", which is distinct from the ___() method below that appends a
		// space.
		this._value += "_";
		
		return this;
	}
	
	/**
	 * Append a space.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString ___()
	{
		// The return value of space() is discarded because space() has already changed this
		// instance; returning this keeps the chain going exactly as space() would.
		space();
		
		return this;
	}
	
	/**
	 * Dot.
	 *
	 * @return the obfuscated string
	 */
	public ObfuscatedString dot()
	{
		// Delegates to point(), so dot() and point() both append "." and can be used
		// interchangeably in a chain.
		point();
		
		return this;
	}
	
}
