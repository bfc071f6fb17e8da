/*
 * Stand-in for the date picker library's selection modes (only SINGLE, picking one day, is used).
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
