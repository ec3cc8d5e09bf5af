package com.jalmerio.ansquestion.base.model.misc

/** Events the screens listen for on the EventBus; each says what happened by its type. */
class AccountChangedEvent

class ActivityUrlEvent

class AppEvent

class BaseEvent

class CommonEvent

class LoginFinishEvent

class LoginInEvent

class LoginOutEvent

class LoginSuccessEvent

class MessageBadgeEvent

class RedPointEvent

class RefreshEvent

class ReloadEvent

class UserInfoChangedEvent
