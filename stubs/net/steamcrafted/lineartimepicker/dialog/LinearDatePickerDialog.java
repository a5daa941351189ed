/*
 * Stand-in for net.steamcrafted.lineartimepicker.dialog.LinearDatePickerDialog, the date picker
 * dialog of the LinearTimePicker library. The app only declares a field of this type (EditPost
 * picks dates with the platform's DatePickerDialog), so the class has no members.
 */
package net.steamcrafted.lineartimepicker.dialog;

public class LinearDatePickerDialog {
}
