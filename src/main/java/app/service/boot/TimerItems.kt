package app.service.boot

/** A ring style on the style screen: its number (1 to 4) and its icon. */
data class ReminderItem(val style: Int, val imageRes: Int, var isSelected: Boolean)

/** A delay in seconds on the timer screen. */
data class TimeOption(val time: Int, var isSelected: Boolean)

/** Posted when the fake call shows, so TimerService leaves the foreground. */
class SharedInstance
