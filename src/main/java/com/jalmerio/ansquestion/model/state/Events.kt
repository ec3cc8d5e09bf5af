package com.jalmerio.ansquestion.model.state

/** Events the screens listen for on the EventBus; each says what happened by its type. */
class AvatarChangedEvent

class CloseLoginEvent

class CmdEvent

class DismissLoadingEvent

class HideLoadingEvent

class RefreshUserInfoEvent

class StateEvent

class WxAuthCancelEvent

class WxBindCancelEvent
