/*
 * Binds BusinessRequirement to an Android Context, so context checks can be combined.
 */
package com.tellerel.base.rule;

import android.content.Context;

public abstract class BusinessContextRequirement extends BusinessRequirement<Context> implements Requirement<Context> {

}
