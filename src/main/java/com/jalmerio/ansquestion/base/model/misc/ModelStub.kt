/*
 * Declares one empty class, with no fields, methods or constructor parameters.
 */
package com.jalmerio.ansquestion.base.model.misc

class ModelStub
