/*
 * Names three outcomes a permission lookup can have: granted, denied or not found.
 */
package com.rallefen.grant;

enum Permissions {
    GRANTED,

    DENIED,

    NOT_FOUND
}
