package com.jalmerio.ansquestion.base.model.event

import com.jalmerio.ansquestion.base.model.misc.AccountChangedEvent
import com.jalmerio.ansquestion.base.model.misc.LoginOutEvent

/** The user was logged out (by the server or in the settings); the screens await it as LoginOutEvent. */
typealias LogoutEvent = LoginOutEvent

/** The login screen was opened after a forced logout. */
class LoginShownEvent

/** The signed-in user changed; the screens await it as AccountChangedEvent. */
typealias UserChangedEvent = AccountChangedEvent
