/*
 * Keeps one instance per class name, created on first request by calling the class's public
 * constructor that takes a Context and passing the application context, so every caller gets the
 * same shared object.
 */
package com.telvano.contactcard.manager;

import android.content.Context;

import com.telvano.contactcard.ui.main.MApplication;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 数据库访问层的工厂
 */
public class DaoFactory {

	public static volatile HashMap<String,Object> daos = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static <T> T createDao(Class<T> clazz){

		Object obj = daos.get(clazz.getName());

		if(obj == null){
			Class<?>[] paramType = new Class<?>[]{Context.class};

			Object[] param = new Object[]{MApplication.getContext()};

			try {
				Constructor<?> cosconstrouctor = clazz.getConstructor(paramType);

				obj = cosconstrouctor.newInstance(param);

				daos.put(clazz.getName(), obj);

			} catch (Exception e) {
				// If the class has no public Context constructor or the constructor throws, the
				// trace is printed, nothing is cached and null is returned.
				e.printStackTrace();
			}
		}

		return (T) obj;
	}

}
