/*
 * Declares no constants or methods; being abstract, it cannot be instantiated directly.
 */
package com.pelnovia.apps.md.controller;

public abstract class URLConstants {


}
