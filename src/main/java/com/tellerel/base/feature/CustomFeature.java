/*
 * Empty base class for features; it declares no fields or methods.
 */
package com.tellerel.base.feature;

public class CustomFeature {

}
