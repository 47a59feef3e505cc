// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary.app.LinkType):
// what kind of link in the text was tapped.
package com.ctetin.expandabletextviewlibrary.app;

public enum LinkType {
    /** An http or https address. */
    LINK_TYPE,
    /** An @mention. */
    MENTION_TYPE,
    /** A [text](rule) self-rule. */
    SELF
}
