package com.jalmerio.ansquestion.base.model.event

/** The user was logged out (by the server or in the settings). */
class LogoutEvent

/** The login screen was opened after a forced logout. */
class LoginShownEvent

/** The signed-in user changed. */
class UserChangedEvent
