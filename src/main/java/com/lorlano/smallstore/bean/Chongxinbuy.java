/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.lorlano.smallstore.bean;

public class Chongxinbuy {
}
