/*
 * Has no data, so only its type tells it apart.
 */
package com.jalmerio.ansquestion.model.state

class DialogCancelEvent
