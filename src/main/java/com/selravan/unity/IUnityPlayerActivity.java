package com.selravan.unity;

/**
 * Marks the activity that hosts the Unity player.
 */
public interface IUnityPlayerActivity {
}
