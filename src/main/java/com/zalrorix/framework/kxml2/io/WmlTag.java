/*
 * Defines WML element names as string constants and, for several elements, arrays of the attribute
 * names that go with them, so code that reads WML compares names against one shared set. An array
 * named NAME_ATTR goes with NAME_TAG; DIR2_ATTR is the one array without a tag of its own. The
 * class is final and has only static members.
 */
package com.zalrorix.framework.kxml2.io;

public final class WmlTag {

    public static final String WML_TAG = "wml";
    
    public static final String[] WML_ATTR = new String[] {
        "lang"
    };

    public static final String TABLE_TAG = "table";
    
    public static final String[] TABLE_ATTR = new String[] {
        "align","title","columns"
    };

    public static final String TR_TAG = "tr";
    
    public static final String TD_TAG = "td";

    public static final String CARD_TAG = "card";

    /**
     * Covers the card's identity, title, context and style plus its three event attributes.
     */
    public static final String[] CARD_ATTR = new String[] {
      "id","title","newcontext","style","onenterforward","onenterbackward","ontimer"
    };

    public static final String DO_TAG = "do";

    public static final String ONEVENT_TAG = "onevent";

    public static final String GO_TAG = "go";

    public static final String PREV_TAG = "prev";

    public static final String REFRSH_TAG = "refresh";
    
    public static final String NOOP_TAG = "noop";

    public static final String A_TAG = "a";

    public static final String[] A_ATTR = new String[] {
        "href", "align"
    };

    public static final String P_TAG = "p";

    public static final String[] P_ATTR = new String[] {
        "align", "mode"
    };

    public static final String BR_TAG = "br";

    public static final String U_TAG = "u";

    public static final String I_TAG = "i";

    public static final String BIG_TAG = "big";
    
    public static final String EM_TAG = "em";

    public static final String SMALL_TAG = "small";

    public static final String STONG_TAG = "strong";

    public static final String INPUT_TAG = "input";

    /**
     * Ten names covering the field's identity, initial value, format, size limits and tab order.
     */
    public static final String[] INPUT_ATTR = new String[] {
        "name", "title", "type", "value", "default", "format", "emptyok", "size", "maxlength", "tabindex"
    };

    public static final String SETVAR_TAG = "setvar";

    public static final String ACCESS_TAG = "access";

    public static final String SELECT_TAG = "select";

    public static final String[] SELECT_ATTR = new String[] {
        "title", "multiple", "\u3000\u3000name", "default", "iname", "ivalue", "tabindex"
    };

    public static final String OPTION_TAG = "option";

    /**
     * The trailing comma adds no element; the array holds two names.
     */
    public static final String[] OPTION_ATTR = new String[] {
        "onpick", "value", 
    };

    public static final String IMG_TAG = "img";

    /**
     * A second image element name beside IMG_TAG; this file gives it no attribute array of its
     * own.
     */
    public static final String IMAGE_TAG = "image";

    public static final String[] IMG_ATTR = new String [] {
      "src", "localsrc", "align", "height", "width\t", "vspace", "hspace"
    };
    
    public static final String META_TAG = "meta";

    public static final String ANCHOR_TAG = "anchor";

    public static final String HEAD_TAG = "head";

    public static final String LIST_TAG = "list";
    
    /**
     * Holds the same three names, in the same order, as DIR_ATTR, but as a separate array.
     */
    public static final String[] LIST_ATTR = new String[] {
      "id", "href", "imgurl"
    };
    
    public static final String DIR_TAG = "dir";
    
    public static final String[] DIR_ATTR = new String[] {
      "id", "href", "imgurl"
    };

    /**
     * Eight names, a different set from DIR_ATTR, with no DIR2 tag constant to pair with.
     */
    public static final String[] DIR2_ATTR = new String[] {
      "id", "name", "buistype", "sms", "rebusitype", "resms", "fee", "feeflag"
    };

    public static final String OPTGROUP_TAG = "optgroup";

    public static final String FIELDSET_TAG = "fieldset";
    
    public static final String TIMER_TAG = "timer";

    public static final String TEMPLATE_TAG = "template";
    
    public static final String PMD_TAG = "pmd";
}
