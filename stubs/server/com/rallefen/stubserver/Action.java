/*
 * Stand-in for the app's backend: one server action (e.g. doc/doctorlogin). It runs while the
 * dispatcher holds the store's lock; it returns a Reply or throws Fail.
 */
package com.rallefen.stubserver;

public interface Action {

    Reply handle(Request req) throws Exception;
}
