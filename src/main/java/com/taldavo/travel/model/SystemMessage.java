/*
 * Model type that declares no fields or methods.
 */
package com.taldavo.travel.model;

public class SystemMessage {

}
