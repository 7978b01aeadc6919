// Stand-in for WorldGuard's com.sk89q.worldguard.protection.managers.storage.StorageException.
package com.sk89q.worldguard.protection.managers.storage;

public class StorageException extends Exception {
}
