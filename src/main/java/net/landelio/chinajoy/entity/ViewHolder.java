/*
 * Declares no fields or methods, so instances carry no state.
 */
package net.landelio.chinajoy.entity;

public class ViewHolder {

}
