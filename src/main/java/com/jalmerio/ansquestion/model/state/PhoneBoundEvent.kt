/*
 * Keeps the constructor string in a private mutable field with no accessor.
 */
package com.jalmerio.ansquestion.model.state

class PhoneBoundEvent(str: String) {
    private var text: String = str
}
