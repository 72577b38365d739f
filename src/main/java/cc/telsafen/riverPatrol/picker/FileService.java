/*
 * Declares an empty class with no fields or methods.
 */
package cc.telsafen.riverPatrol.picker;

public class FileService {
}
