package app.ui2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.Programme;
import bzh.fluxtv.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import androidx.core.content.pm.PackageInfoCompat;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One class for five background jobs picked by kind: helper APK version check, settings and
 * channel cache load, EPG load, series categories and VOD categories.
 */
public final class DataLoadTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final /* synthetic */ Context $context;
	public final /* synthetic */ int kind;

	public /* synthetic */ DataLoadTask(Context context, Continuation continuation, int i) {
		super(2, continuation);
		this.kind = i;
		this.$context = context;
	}

	public DataLoadTask(Context context, int kind) {
		this(context, null, kind);
	}

	/**
	 * Each run gets its own instance with the same kind and context.
	 */
	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		switch (this.kind) {
			case 0:
				return new DataLoadTask(this.$context, continuation, 0);
			case 1:
				DataLoadTask dataLoadTask = new DataLoadTask(this.$context, continuation, 1);
				return dataLoadTask;
			case 2:
				DataLoadTask dataLoadTask2 = new DataLoadTask(this.$context, continuation, 2);
				return dataLoadTask2;
			case 3:
				return new DataLoadTask(this.$context, continuation, 3);
			default:
				return new DataLoadTask(this.$context, continuation, 4);
		}
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		int i = this.kind;
		CoroutineScope coroutineScope = (CoroutineScope) obj;
		Continuation continuation = (Continuation) obj2;
		switch (i) {
			case 0:
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
			// Kinds 1 and 2 return unit whatever f returns; the other kinds return f's result.
			case 1:
				DataLoadTask dataLoadTask = (DataLoadTask) create(coroutineScope, continuation);
				Unit unit = Unit.INSTANCE;
				dataLoadTask.invokeSuspend(unit);
				return unit;
			case 2:
				DataLoadTask dataLoadTask2 = (DataLoadTask) create(coroutineScope, continuation);
				Unit unit2 = Unit.INSTANCE;
				dataLoadTask2.invokeSuspend(unit2);
				return unit2;
			case 3:
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
			default:
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
		}
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		Long l;
		try {
			switch (this.kind) {
				// getPackageArchiveInfo takes a file path, so the bundled asset is first copied
				// into the cache dir. The copy is deleted on every exit, and an IOException yields
				// -1.
				case 0:
					ResultKt.throwOnFailure(obj);
					Context context = this.$context;
					File cacheDir = context.getCacheDir();
					File file = new File(cacheDir, "helper-check.apk");
					try {
						InputStream inputStream = context.getAssets().open("fluxtv-home-helper.apk");
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							try {
								Intrinsics.checkNotNull(inputStream);
								ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
							} catch (Throwable th) {
								try {
									throw th;
								} catch (Throwable th2) {
									CloseableKt.closeFinally(fileOutputStream, th);
									throw th2;
								}
							}
							fileOutputStream.close();
						} catch (Throwable th3) {
							try {
								throw th3;
							} catch (Throwable th4) {
								CloseableKt.closeFinally(inputStream, th3);
								throw th4;
							}
						}
						inputStream.close();
						PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
						// A null PackageInfo, for an archive the package manager cannot parse,
						// also gives -1.
						l = packageArchiveInfo == null ? null : new Long(Build.VERSION.SDK_INT >= 28 ? PackageInfoCompat.getLongVersionCode(packageArchiveInfo) : packageArchiveInfo.versionCode);
					} catch (IOException unused) {
						l = null;
					} catch (Throwable th5) {
						file.delete();
						throw th5;
					}
					file.delete();
					return new Long(l == null ? -1L : l.longValue());
				case 1:
					ResultKt.throwOnFailure(obj);
					AppSettings settingsStore = AppSettings.INSTANCE;
					Context context2 = this.$context;
					Intrinsics.checkNotNull(context2);
					// Caches are cleared only when resetToDefaults reports true, and reloaded only
					// when a playlist is set.
					if (settingsStore.resetToDefaults(context2)) {
						ChannelRepository.INSTANCE.clearCaches(context2);
					}
					if (AppSettings.getPlaylist(context2) != null) {
						ChannelRepository channelRepository = ChannelRepository.INSTANCE;
						channelRepository.loadCache(context2);
					}
					return Unit.INSTANCE;
				case 2:
					Unit unit = Unit.INSTANCE;
					ResultKt.throwOnFailure(obj);
					String epg = AppSettings.getEpg(this.$context);
					// A null EPG setting leaves programmesByTvgId untouched and returns unit.
					if (epg != null && !StringsKt.isBlank(epg)) {
						if (epg.equals("demo:epg")) {
							ChannelRepository channelRepository2 = ChannelRepository.INSTANCE;
							List list = DemoData.demoChannels;
							Context context3 = this.$context;
							// Floors the current time to a whole hour in epoch millis. At 10:37
							// UTC, j is 10:00 and the slot for nextInt -1 runs from 09:00 to
							// 10:00.
							long currentTimeMillis = System.currentTimeMillis() / 3600000;
							long j = currentTimeMillis * 3600000;
							String string = context3.getString(R.string.demo_prog_desc);
							Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
							Map map = DemoData.demoPrograms;
							Map linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
							Iterator it = map.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry entry = (Map.Entry) it.next();
								String str = (String) entry.getKey();
								List list2 = (List) entry.getValue();
								IntRange intRange = new IntRange(-1, 4);
								ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
								Iterator it2 = intRange.iterator();
								while (true) {
									IntIterator intProgressionIterator = (IntIterator) it2;
									if (!intProgressionIterator.hasNext()) {
										break;
									}
									int nextInt = intProgressionIterator.nextInt();
									long j2 = (nextInt * 3600000L) + j;
									long j3 = j2 + 3600000;
									// Templates rotate by (nextInt + 3) modulo the list size, so
									// with three templates nextInt -1 picks index 2. An empty
									// template list throws ArithmeticException.
									LocalizedText programmeTemplate = (LocalizedText) list2.get((nextInt + 3) % list2.size());
									programmeTemplate.getClass();
									int i2 = programmeTemplate.resId;
									String string2 = i2 != 0 ? context3.getString(i2) : programmeTemplate.text;
									Intrinsics.checkNotNull(string2);
									arrayList.add(new Programme(j2, j3, string2, string, false));
								}
								linkedHashMap.put(str, arrayList);
							}
							Map linkedHashMap2 = new LinkedHashMap(MapsKt.mapCapacity(linkedHashMap.size()));
							Iterator it3 = linkedHashMap.entrySet().iterator();
							while (it3.hasNext()) {
								Map.Entry entry2 = (Map.Entry) it3.next();
								String str2 = (String) entry2.getKey();
								Intrinsics.checkNotNullParameter(str2, "id");
								// Keys are lower-cased with Locale.ROOT so lookups match
								// regardless of device locale. Ids that become equal after this
								// step overwrite one another, and the last one wins.
								String lowerCase = StringsKt.trim((CharSequence) str2).toString().toLowerCase(Locale.ROOT);
								Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
								linkedHashMap2.put(lowerCase, entry2.getValue());
							}
							ChannelRepository.programmesByTvgId = linkedHashMap2;
						} else {
							ChannelRepository channelRepository3 = ChannelRepository.INSTANCE;
							List list3 = ChannelRepository.channels;
							ArrayList arrayList2 = new ArrayList();
							for (Object obj2 : list3) {
								String tvgId = ((Channel) obj2).getTvgId();
								if (tvgId != null) {
									arrayList2.add(tvgId);
								}
							}
							Set collectionsToSet = CollectionsKt.toSet(arrayList2);
							// No request is made when no channel has a tvg id.
							if (!collectionsToSet.isEmpty()) {
								Request.Builder httpRequestBuilder = new Request.Builder();
								httpRequestBuilder.url(epg);
								AppSettings settingsStore2 = AppSettings.INSTANCE;
								httpRequestBuilder.header("User-Agent", AppSettings.getUserAgent(this.$context));
								Request build = httpRequestBuilder.build();
								Response javaNetCall = AppModules.getModules().newCall(build).execute();
								Context context4 = this.$context;
								try {
									// A non-successful response or a missing body becomes an
									// IOException. programmesByTvgId is replaced only on success.
									if (javaNetCall.isSuccessful()) {
										ResponseBody httpResponseBody = javaNetCall.body();
										if (httpResponseBody != null) {
											ChannelRepository.programmesByTvgId = AppUtils.parseEpg(ChannelRepository.openMaybeGzip(httpResponseBody.byteStream()), collectionsToSet);
											unit = Unit.INSTANCE;
										} else {
											throw new IOException(context4.getString(R.string.err_epg_empty));
										}
									} else {
										throw new IOException("EPG HTTP " + javaNetCall.code());
									}
								} catch (Throwable th6) {
									try {
										throw th6;
									} finally {
										CloseableKt.closeFinally(javaNetCall, th6);
									}
								}
								javaNetCall.close();
							}
						}
					}
					return unit;
				case 3:
					ResultKt.throwOnFailure(obj);
					Context context5 = this.$context;
					return IptvRepository.fetchCategories(context5, IptvRepository.requireCredentials(context5), "get_series_categories");
				default:
					ResultKt.throwOnFailure(obj);
					Context context6 = this.$context;
					return IptvRepository.fetchCategories(context6, IptvRepository.requireCredentials(context6), "get_vod_categories");
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
