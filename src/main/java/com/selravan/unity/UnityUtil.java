/*
 * Reflection helpers for building the Unity player and for finding resources by name. When the
 * class loads, its static block looks for a public UnityPlayer constructor that takes a single
 * Context or ContextWrapper. createUnityPlayer uses that constructor and falls back to new
 * UnityPlayer(contextWrapper) on any exception, including a NullPointerException when no
 * constructor was found.
 */
package com.selravan.unity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class UnityUtil {

	/**
	 * Passed to SelravanSdk.initialize from NativePlugin.setUp.
	 */
	public static final String UnityPlayerActivityName = "com.selravan.unity.UnityPlayerActivity";
	private static Constructor<UnityPlayer> _unityPlayerConstructor;

	@NonNull public static UnityPlayer createUnityPlayer(ContextWrapper contextWrapper) {
		try {
			return _unityPlayerConstructor.newInstance(contextWrapper);
		} catch (Exception err) {  // IllegalAccessException/InstantiationException/InvocationTargetException/NullPointerException
			err.printStackTrace();
			return new UnityPlayer(contextWrapper);
		}
	}

	@SuppressWarnings("SameParameterValue")
	public static int getIdentifier(Context context, String resourceType, String resourceName) {
		final Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, resourceType, context.getPackageName());
	}

	/*R.java 自動生成 stuff のリフレクションクラスのアクセス */
	public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
		try {
			Field f[] = Class.forName(context.getPackageName() + ".R$styleable").getFields();
			for( Field field : f ){
				if( field.getName().equals(name) ) {
					return (int[])field.get(null);
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	@Nullable
	private static Constructor<UnityPlayer> getUnityPlayerConstructor() {
		// getConstructors lists only public constructors. The first one-parameter match in array
		// order is returned, or null if none matches.
		for (Constructor<?> constructor : UnityPlayer.class.getConstructors()) {
			Class<?>[] parameterTypes = constructor.getParameterTypes();
			if (parameterTypes.length == 1) {
				for (Class<?> parameterType : parameterTypes) {
					if (parameterType == null) continue;
					if (ContextWrapper.class.equals(parameterType) || Context.class.equals(parameterType)) {
						//noinspection unchecked
						return (Constructor<UnityPlayer>)constructor;
					}
				}
			}
		}
		return null;
	}

	static {
		// Runs once when the class is loaded, before any createUnityPlayer call can use the field.
		_unityPlayerConstructor = getUnityPlayerConstructor();
	}

}
