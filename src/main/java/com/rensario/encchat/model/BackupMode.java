package com.rensario.encchat.model;

/**
 * Chooses the job BackupRestoreTask.run() performs; set by its start methods.
 */
enum BackupMode {
    BACKUP_SINGLE_CONTACT, // a single contact
    BACKUP_ALL_CONTACTS, // contacts filtered by status: pending, approved, received
    BACKUP_ALL, // all contacts and the user info
    BACKUP_USER_INFO,
    RESTORE_ALL,
    RESTORE_ALL_CONTACTS
}
