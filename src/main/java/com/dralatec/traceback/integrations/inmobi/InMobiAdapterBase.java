/*
 * Shared helpers for InMobi adapters, with each subclass supplying execute().
 * findAdObjectFromHolder reads a holder's AdContainer by reflection. It picks a non-null field
 * assignable to the requested ad class and passes that value to findExecutorFieldValue, which
 * returns the first field whose type carries an ExecutorService. addEventFields fills event
 * metadata, and setAdDetails copies ad details into the shared InMobiIntegration state. Every
 * literal string is decoded at runtime from a character atlas.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.inmobi.ads.AdContainer;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

abstract class InMobiAdapterBase {

	private InMobiIntegration state;
	/**
	 * Filled lazily by the first addEventFields call and reused after that.
	 */
	private String sdkId;

	InMobiAdapterBase(InMobiIntegration state) {
		this.state = state;
	}

	abstract void execute();

	final InMobiIntegration getState() {
		return state;
	}

	/**
	 * Returns the ExecutorService-holding object found inside the matched ad object, not the ad
	 * object itself. It returns null when no field matches or the search throws; errors are
	 * reported rather than rethrown.
	 */
	private Object findMatchingAdObject(AdContainer adContainer, final Class adClass) {
		try {
			IntegrationUtils.ObjectField adField = IntegrationUtils.getObjectField(adContainer, new IntegrationUtils.ObjectFieldChecker() {
				@Override
				public final boolean check(IntegrationUtils.ObjectField objectField) {
					// A field matches only if its declared type is adClass or a subtype and its
					// current value is non-null.
					return adClass.isAssignableFrom(objectField.getField().getType()) && objectField.getValue() != null;
				}
			}, new IntegrationUtils.FieldGetter() {
				@Override
				public final Field[] get(Object parentObject) {
					return IntegrationUtils.getFields(parentObject, true);
				}
			}, Arrays.asList(decryptString('\0', 132, 11).intern()), 5);
			if (adField != null) {
				return findExecutorFieldValue(adField.getValue());
			}
		} catch (Exception ex) {
			IntegrationUtils.sendErrorForIntegration(decryptString('\u4ff1', 31, 23).intern(),
					decryptString('\u63db', 143, 18).intern(),
					decryptString('\uda88', 106, 6).intern(), ex);
		}

		return null;
	}

	/**
	 * Scans the instance's fields and returns the value of the first one whose type declares or
	 * inherits an ExecutorService field. Null input, no match and any exception all give null.
	 */
	static Object findExecutorFieldValue(Object instance) {
		if (instance == null) {
			return null;
		}

		try {
			FieldDefinition objectFieldDef = IntegrationUtils.createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).addModifiersToExclude(24).build();
			List<Field> fields = IntegrationUtils.getFields(instance.getClass(), objectFieldDef);
			FieldDefinition executorFieldDef = IntegrationUtils.createFieldDefBuilder().setTypeToFind(ExecutorService.class).searchInSuperclass(true).build();

			// The first field whose type holds an ExecutorService is returned
			for (Field field : fields) {
				// The lookup runs on the field's declared type, so a field typed as an interface
				// is judged by that interface rather than by its runtime class.
				if (IntegrationUtils.getField(field.getType(), executorFieldDef) != null) {
					return field.get(instance);
				}
			}
		} catch (Exception ex) {
			IntegrationUtils.sendErrorForIntegration(decryptString('\u4ff1', 31, 23).intern(),
					decryptString('\0', 161, 29).intern(),
					decryptString('\uda88', 106, 6).intern(), ex);
			return null;
		}

		return null;
	}

	/**
	 * Any exception on the way is reported and turned into null, so callers must handle a null
	 * result.
	 */
	final Object findAdObjectFromHolder(Object instance, Class adClass) {
		Object result;
		try {
			Field adContainerField = IntegrationUtils.getFirstFieldOfType(instance, AdContainer.class);
			AdContainer adContainer = (AdContainer) adContainerField.get(instance);
			result = findMatchingAdObject(adContainer, adClass);
		} catch (Exception ex) {
			IntegrationUtils.sendErrorForIntegration(decryptString('\u4ff1', 31, 23).intern(),
					decryptString('\u5aba', 112, 20).intern(),
					decryptString('\uda88', 106, 6).intern(), ex);
			return null;
		}
		return result;
	}

	/**
	 * Mutates and returns the same metaData object. If a JSONException interrupts it, keys already
	 * put stay in place and the error is only logged.
	 */
	final JSONObject addEventFields(JSONObject metaData, Advertising.AdType adType, String placementId) {
		if (sdkId == null) {
			// A null result is not cached, so resolution is retried on the next call.
			sdkId = resolveSdkId();
		}

		try {
			metaData.put(decryptString('\u7539', 0, 9).intern(), sdkId);
			metaData.put(decryptString('\u3465', 9, 11).intern(), placementId);

			// With a null adType the value stays null, and org.json's put with a null value
			// removes the ad-type key instead of storing null.
			Integer adTypeObj = null;
			if (adType != null) {
				adTypeObj = adType.getValue();
			}

			metaData.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adTypeObj);
			metaData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decryptString('\u1b57', 20, 6).intern());
			metaData.put(LocalEventConsts.EVENT_KEY_IV, decryptString('\u8f95', 26, 5).intern());
			metaData.put(LocalEventConsts.EVENT_KEY_SIV, state.getSdkVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decryptString('\u4ff1', 31, 23).intern(), decryptString('\u45ca', 54, 27).intern() + e.getLocalizedMessage());
		}
		return metaData;
	}

	/**
	 * Overwrites the shared state's ad details on each call, so the last caller wins.
	 */
	final void setAdDetails(String accountId, Advertising.AdType adType, String placementId, JSONObject extra, boolean isLoaded) {
		state.accountId = accountId;
		state.adType = adType;
		state.placementId = placementId;
		state.setExtras(extra);
		state.setLoaded(isLoaded);
	}

	/**
	 * Returns the decimal text of a long field found in obj's class or a superclass, so a value of
	 * 42 gives "42". It returns null for null obj or any failure.
	 */
	static String getLongFieldAsString(Object obj) {
		if (obj != null) {
			try {
				FieldDefinition longFieldDef = IntegrationUtils.createFieldDefBuilder().setTypeToFind(long.class).addModifiersToExclude(6).searchInSuperclass(true).build();
				return String.valueOf(IntegrationUtils.getField(obj.getClass(), longFieldDef).getLong(obj));
			} catch (Exception ex) {
				IntegrationUtils.sendErrorForIntegration(decryptString('\u4ff1', 31, 23).intern(),
						decryptString('\ud465', 81, 25).intern(),
						decryptString('\uda88', 106, 6).intern(),
						ex);
			}
		}
		return null;
	}

	/**
	 * Uses a_2.d() only when it returns a String. If d() returns anything else, including null, or
	 * is missing at runtime, the result of a_2.e() is returned instead.
	 */
	private static String resolveSdkId() {
		try {
			Object sdkIdObj = com.inmobi.commons.a.a_2.d();
			if (sdkIdObj instanceof String) {
				return sdkIdObj.toString();
			}
		} catch (NoSuchMethodError se) {
			// fall through to the alternative getter
		}

		return com.inmobi.commons.a.a_2.e();
	}

	// Decodes an entry of the string atlas
	private static String decryptString(char key, int offset, int length) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			// The long product is cut to its low 16 bits by the casts. At i = 0 the product is 0,
			// so the first char is just atlas[offset] ^ key.
			result[i] = (char) (int) (atlas[offset + i] ^ i * atlasKey ^ key);
		}
		return new String(result);
	}

	/**
	 * Multiplied by each character's index during decoding, and combined with the per-call key.
	 */
	private static long atlasKey = 6438975926199076151L;
	private static char[] atlas = {};
}
