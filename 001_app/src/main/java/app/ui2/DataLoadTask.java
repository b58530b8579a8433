/*
 * Runs one of five background jobs, chosen by kind, as a coroutine body whose result is returned
 * from invokeSuspend. Kind 0 reads the version code of an APK bundled in the assets, kind 1 resets
 * settings and reloads the channel cache, and kind 2 fills ChannelRepository.programmesByTvgId
 * from either a generated demo schedule or a downloaded EPG. Kinds 3 and 4 fetch IPTV category
 * lists. create copies the task with the same context and kind for a new continuation, and invoke
 * runs that copy straight away.
 */
package app.ui2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.DateUtils;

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

public final class DataLoadTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final /* synthetic */ Context context;
	public final /* synthetic */ int kind;

	public /* synthetic */ DataLoadTask(Context context, Continuation continuation, int kind) {
		super(2, continuation);
		this.kind = kind;
		this.context = context;
	}

	public DataLoadTask(Context context, int kind) {
		this(context, null, kind);
	}

	/**
	 * Any kind outside 0 to 3 is rebuilt as kind 4, which invokeSuspend also handles in its
	 * default branch.
	 */
	@Override
	public final Continuation create(Object value, Continuation continuation) {
		switch (this.kind) {
			case 0:
				return new DataLoadTask(this.context, continuation, 0);
			case 1:
				DataLoadTask settingsTask = new DataLoadTask(this.context, continuation, 1);
				return settingsTask;
			case 2:
				DataLoadTask epgTask = new DataLoadTask(this.context, continuation, 2);
				return epgTask;
			case 3:
				return new DataLoadTask(this.context, continuation, 3);
			default:
				return new DataLoadTask(this.context, continuation, 4);
		}
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		int kind = this.kind;
		CoroutineScope coroutineScope = (CoroutineScope) scope;
		Continuation continuation = (Continuation) completion;
		switch (kind) {
			case 0:
				// Kind 0 yields a Long version code and kinds 3 and 4 yield the fetched
				// categories.
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
			// Kinds 1 and 2 return unit whatever invokeSuspend returns; the other kinds return its result.
			case 1:
				DataLoadTask settingsTask = (DataLoadTask) create(coroutineScope, continuation);
				Unit unit = Unit.INSTANCE;
				settingsTask.invokeSuspend(unit);
				return unit;
			case 2:
				DataLoadTask epgTask = (DataLoadTask) create(coroutineScope, continuation);
				Unit unitValue = Unit.INSTANCE;
				epgTask.invokeSuspend(unitValue);
				return unitValue;
			case 3:
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
			default:
				return ((DataLoadTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
		}
	}

	@Override
	public final Object invokeSuspend(Object result) {
		Long versionCode;
		try {
			switch (this.kind) {
				case 0:
					ResultKt.throwOnFailure(result);
					Context context = this.context;
					File cacheDir = context.getCacheDir();
					// The asset has to be copied to a real file because getPackageArchiveInfo
					// takes a path; the copy in the cache directory is deleted on every exit path
					// of this branch.
					File file = new File(cacheDir, "helper-check.apk");
					try {
						InputStream inputStream = context.getAssets().open("fluxtv-home-helper.apk");
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							try {
								Intrinsics.checkNotNull(inputStream);
								ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
							} catch (Throwable writeError) {
								// If the copy fails, closeFinally closes the output stream,
								// attaching any close error to the original as suppressed, and the
								// original error propagates.
								try {
									throw writeError;
								} catch (Throwable rethrown) {
									CloseableKt.closeFinally(fileOutputStream, writeError);
									throw rethrown;
								}
							}
							fileOutputStream.close();
						} catch (Throwable readError) {
							try {
								throw readError;
							} catch (Throwable rethrown) {
								CloseableKt.closeFinally(inputStream, readError);
								throw rethrown;
							}
						}
						inputStream.close();
						PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
						// On API 28 and later the long version code includes the major part; older
						// releases give only the int versionCode.
						versionCode = packageArchiveInfo == null ? null : new Long(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageInfoCompat.getLongVersionCode(packageArchiveInfo) : packageArchiveInfo.versionCode);
					} catch (IOException unused) {
						versionCode = null;
					} catch (Throwable failure) {
						file.delete();
						throw failure;
					}
					file.delete();
					// -1 stands for both an unreadable archive (null PackageInfo) and a failed
					// copy.
					return new Long(versionCode == null ? -1L : versionCode.longValue());
				case 1:
					ResultKt.throwOnFailure(result);
					AppSettings settingsStore = AppSettings.INSTANCE;
					Context settingsContext = this.context;
					Intrinsics.checkNotNull(settingsContext);
					// Caches are cleared only when resetToDefaults returns true; the cache is then
					// reloaded whenever a playlist is configured, whether or not a reset happened.
					if (settingsStore.resetToDefaults(settingsContext)) {
						ChannelRepository.INSTANCE.clearCaches(settingsContext);
					}
					if (AppSettings.getPlaylist(settingsContext) != null) {
						ChannelRepository channelRepository = ChannelRepository.INSTANCE;
						channelRepository.loadCache(settingsContext);
					}
					return Unit.INSTANCE;
				case 2:
					Unit unit = Unit.INSTANCE;
					ResultKt.throwOnFailure(result);
					String epg = AppSettings.getEpg(this.context);
					// A null or blank EPG setting leaves programmesByTvgId unchanged and returns
					// unit.
					if (epg != null && !StringsKt.isBlank(epg)) {
						// The demo value is matched exactly, with no trimming or case folding.
						if (epg.equals("demo:epg")) {
							ChannelRepository channelRepository = ChannelRepository.INSTANCE;
							List demoChannels = DemoData.demoChannels;
							Context demoContext = this.context;
							// Floors the current time to a whole hour in epoch millis. At 10:37
							// UTC, hourStart is 10:00 and the slot for hourOffset -1 runs from 09:00 to
							// 10:00.
							long hours = System.currentTimeMillis() / DateUtils.HOUR_IN_MILLIS;
							long hourStart = hours * DateUtils.HOUR_IN_MILLIS;
							String description = demoContext.getString(R.string.demo_prog_desc);
							Intrinsics.checkNotNullExpressionValue(description, "getString(...)");
							Map demoPrograms = DemoData.demoPrograms;
							Map programmesById = new LinkedHashMap(MapsKt.mapCapacity(demoPrograms.size()));
							Iterator entryIterator = demoPrograms.entrySet().iterator();
							while (entryIterator.hasNext()) {
								Map.Entry entry = (Map.Entry) entryIterator.next();
								String channelId = (String) entry.getKey();
								List templates = (List) entry.getValue();
								// IntRange is inclusive, so each channel gets six consecutive
								// one-hour slots, offsets -1 to 4; at an hourStart of 10:00 the
								// last slot runs from 14:00 to 15:00.
								IntRange hourOffsets = new IntRange(-1, 4);
								ArrayList programmes = new ArrayList(CollectionsKt.collectionSizeOrDefault(hourOffsets, 10));
								Iterator rangeIterator = hourOffsets.iterator();
								while (true) {
									IntIterator offsetIterator = (IntIterator) rangeIterator;
									if (!offsetIterator.hasNext()) {
										break;
									}
									int hourOffset = offsetIterator.nextInt();
									long start = (hourOffset * DateUtils.HOUR_IN_MILLIS) + hourStart;
									long end = start + DateUtils.HOUR_IN_MILLIS;
									// Templates rotate by (hourOffset + 3) modulo the list size, so
									// with three templates hourOffset -1 picks index 2. An empty
									// template list throws ArithmeticException.
									LocalizedText programmeTemplate = (LocalizedText) templates.get((hourOffset + 3) % templates.size());
									programmeTemplate.getClass();
									int titleResId = programmeTemplate.resId;
									// A non-zero resource id wins over the template's literal
									// text.
									String title = titleResId != 0 ? demoContext.getString(titleResId) : programmeTemplate.text;
									Intrinsics.checkNotNull(title);
									programmes.add(new Programme(start, end, title, description, false));
								}
								programmesById.put(channelId, programmes);
							}
							// Keys are trimmed and lower-cased with Locale.ROOT, so " BBC1 " and
							// "bbc1" share one entry; on such a clash the entry iterated last
							// replaces the earlier list.
							Map normalized = new LinkedHashMap(MapsKt.mapCapacity(programmesById.size()));
							Iterator idIterator = programmesById.entrySet().iterator();
							while (idIterator.hasNext()) {
								Map.Entry idEntry = (Map.Entry) idIterator.next();
								String id = (String) idEntry.getKey();
								Intrinsics.checkNotNullParameter(id, "id");
								String normalizedId = StringsKt.trim((CharSequence) id).toString().toLowerCase(Locale.ROOT);
								Intrinsics.checkNotNullExpressionValue(normalizedId, "toLowerCase(...)");
								normalized.put(normalizedId, idEntry.getValue());
							}
							// The whole map is replaced rather than merged, so programmes from an
							// earlier load disappear.
							ChannelRepository.programmesByTvgId = normalized;
						} else {
							ChannelRepository channelRepository = ChannelRepository.INSTANCE;
							List channels = ChannelRepository.channels;
							ArrayList tvgIds = new ArrayList();
							for (Object item : channels) {
								String tvgId = ((Channel) item).getTvgId();
								if (tvgId != null) {
									tvgIds.add(tvgId);
								}
							}
							// Only channels with a tvg id take part; when none has one no request
							// is made and the old programme map stays.
							Set wantedTvgIds = CollectionsKt.toSet(tvgIds);
							if (!wantedTvgIds.isEmpty()) {
								Request.Builder httpRequestBuilder = new Request.Builder();
								httpRequestBuilder.url(epg);
								AppSettings unusedSettings = AppSettings.INSTANCE;
								httpRequestBuilder.header("User-Agent", AppSettings.getUserAgent(this.context));
								Request request = httpRequestBuilder.build();
								// execute blocks the current thread, which this coroutine body
								// relies on running off the main thread.
								Response response = AppModules.getModules().newCall(request).execute();
								Context epgContext = this.context;
								try {
									if (response.isSuccessful()) {
										ResponseBody body = response.body();
										if (body != null) {
											// The parser is given only the wanted ids, and the
											// body stream passes through openMaybeGzip first.
											ChannelRepository.programmesByTvgId = AppUtils.parseEpg(ChannelRepository.openMaybeGzip(body.byteStream()), wantedTvgIds);
											unit = Unit.INSTANCE;
										} else {
											throw new IOException(epgContext.getString(R.string.err_epg_empty));
										}
									} else {
										// A non-2xx status or a missing body becomes an
										// IOException; either way closeFinally closes the response
										// before the error propagates, and the success path closes
										// it below.
										throw new IOException("EPG HTTP " + response.code());
									}
								} catch (Throwable responseError) {
									try {
										throw responseError;
									} finally {
										CloseableKt.closeFinally(response, responseError);
									}
								}
								response.close();
							}
						}
					}
					return unit;
				case 3:
					ResultKt.throwOnFailure(result);
					Context seriesContext = this.context;
					// requireCredentials is resolved before the request, so its failure propagates
					// like any other error from this branch.
					return IptvRepository.fetchCategories(seriesContext, IptvRepository.requireCredentials(seriesContext), "get_series_categories");
				default:
					ResultKt.throwOnFailure(result);
					Context vodContext = this.context;
					return IptvRepository.fetchCategories(vodContext, IptvRepository.requireCredentials(vodContext), "get_vod_categories");
			}
		} catch (Throwable thrown) {
			// Routing every failure through rethrowUnchecked lets checked exceptions such as
			// IOException reach the coroutine caller unchanged.
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
