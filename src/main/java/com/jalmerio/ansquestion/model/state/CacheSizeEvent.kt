/*
 * Carries one nullable text value that only the constructor sets.
 */
package com.jalmerio.ansquestion.model.state

class CacheSizeEvent(text: String?) {
    var text: String? = text
        private set
}
