package com.brivitra.patientengagement.todo.models;

/**
 * An appointment listed with the To Do data; nothing of it is read yet.
 */
public class Appointment {
}
