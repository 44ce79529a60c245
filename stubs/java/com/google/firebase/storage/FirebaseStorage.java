/*
 * Stand-in for Firebase Storage, which Maven Central doesn't serve: its objects are the files in the
 * folder that the system property firebase.storage.dir names.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir", "storage")));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
