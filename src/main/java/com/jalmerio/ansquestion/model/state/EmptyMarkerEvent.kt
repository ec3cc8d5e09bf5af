package com.jalmerio.ansquestion.model.state

/**
 * An empty marker class
 */
class EmptyMarkerEvent
