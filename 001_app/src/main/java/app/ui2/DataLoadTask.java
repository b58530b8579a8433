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

/**
 * One class for five background jobs picked by kind: helper APK version check, settings and
 * channel cache load, EPG load, series categories and VOD categories.
 */
public final class DataLoadTask extends u4.h_2 implements a5.p {
	public final /* synthetic */ Context $context;
	public final /* synthetic */ int kind;

	public /* synthetic */ DataLoadTask(Context context, s4.c_2 continuation, int i) {
		super(continuation);
		this.kind = i;
		this.$context = context;
	}

	/**
	 * Each run gets its own instance with the same kind and context.
	 */
	@Override
	public final s4.c_2 c(Object obj, s4.c_2 continuation) {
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
	public final Object g(Object obj, Object obj2) {
		int i = this.kind;
		j5.r_2 coroutineScope = (j5.r_2) obj;
		s4.c_2 continuation = (s4.c_2) obj2;
		switch (i) {
			case 0:
				return ((DataLoadTask) c(coroutineScope, continuation)).f(p4.i_2.a);
			// Kinds 1 and 2 return unit whatever f returns; the other kinds return f's result.
			case 1:
				DataLoadTask dataLoadTask = (DataLoadTask) c(coroutineScope, continuation);
				p4.i_2 unit = p4.i_2.a;
				dataLoadTask.f(unit);
				return unit;
			case 2:
				DataLoadTask dataLoadTask2 = (DataLoadTask) c(coroutineScope, continuation);
				p4.i_2 unit2 = p4.i_2.a;
				dataLoadTask2.f(unit2);
				return unit2;
			case 3:
				return ((DataLoadTask) c(coroutineScope, continuation)).f(p4.i_2.a);
			default:
				return ((DataLoadTask) c(coroutineScope, continuation)).f(p4.i_2.a);
		}
	}

	@Override
	public final Object f(Object obj) {
		Long l;
		try {
			switch (this.kind) {
				// getPackageArchiveInfo takes a file path, so the bundled asset is first copied
				// into the cache dir. The copy is deleted on every exit, and an IOException yields
				// -1.
				case 0:
					a0.n_2.F(obj);
					Context context = this.$context;
					File cacheDir = context.getCacheDir();
					File file = new File(cacheDir, "helper-check.apk");
					try {
						InputStream inputStream = context.getAssets().open("fluxtv-home-helper.apk");
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							try {
								b5.i_2.b(inputStream);
								android.support.v4.media.session.b_2.i(inputStream, fileOutputStream, 8192);
							} catch (Throwable th) {
								try {
									throw th;
								} catch (Throwable th2) {
									w2.a_2.f(fileOutputStream, th);
									throw th2;
								}
							}
							fileOutputStream.close();
						} catch (Throwable th3) {
							try {
								throw th3;
							} catch (Throwable th4) {
								w2.a_2.f(inputStream, th3);
								throw th4;
							}
						}
						inputStream.close();
						PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
						// A null PackageInfo, for an archive the package manager cannot parse,
						// also gives -1.
						l = packageArchiveInfo == null ? null : new Long(Build.VERSION.SDK_INT >= 28 ? j.a_2.b(packageArchiveInfo) : packageArchiveInfo.versionCode);
					} catch (IOException unused) {
						l = null;
					} catch (Throwable th5) {
						file.delete();
						throw th5;
					}
					file.delete();
					return new Long(l == null ? -1L : l.longValue());
				case 1:
					a0.n_2.F(obj);
					SettingsStore settingsStore = SettingsStore.INSTANCE;
					Context context2 = this.$context;
					b5.i_2.b(context2);
					// Caches are cleared only when resetToDefaults reports true, and reloaded only
					// when a playlist is set.
					if (settingsStore.resetToDefaults(context2)) {
						ChannelRepository.INSTANCE.clearCaches(context2);
					}
					if (SettingsStore.getPlaylist(context2) != null) {
						ChannelRepository channelRepository = ChannelRepository.INSTANCE;
						channelRepository.loadCache(context2);
					}
					return p4.i_2.a;
				case 2:
					p4.i_2 unit = p4.i_2.a;
					a0.n_2.F(obj);
					String epg = SettingsStore.getEpg(this.$context);
					// A null EPG setting leaves programmesByTvgId untouched and returns unit.
					if (epg != null && !i5.i_2.b0(epg)) {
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
							b5.i_2.d(string, "getString(...)");
							Map map = DemoData.demoPrograms;
							Map linkedHashMap = new LinkedHashMap(q4.q_2.d0(map.size()));
							Iterator it = map.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry entry = (Map.Entry) it.next();
								String str = (String) entry.getKey();
								List list2 = (List) entry.getValue();
								f5.a_2 intRange = new f5.c_2(-1, 4, 1);
								ArrayList arrayList = new ArrayList(q4.h_2.R(intRange));
								Iterator it2 = intRange.iterator();
								while (true) {
									f5.b_2 intProgressionIterator = (f5.b_2) it2;
									if (!intProgressionIterator.h) {
										break;
									}
									int nextInt = intProgressionIterator.nextInt();
									long j2 = (nextInt * 3600000L) + j;
									long j3 = j2 + 3600000;
									// Templates rotate by (nextInt + 3) modulo the list size, so
									// with three templates nextInt -1 picks index 2. An empty
									// template list throws ArithmeticException.
									ProgrammeTemplate programmeTemplate = (ProgrammeTemplate) list2.get((nextInt + 3) % list2.size());
									programmeTemplate.getClass();
									int i2 = programmeTemplate.resId;
									String string2 = i2 != 0 ? context3.getString(i2) : programmeTemplate.text;
									b5.i_2.b(string2);
									arrayList.add(new Programme(j2, j3, string2, string, false, 16, null));
								}
								linkedHashMap.put(str, arrayList);
							}
							Map linkedHashMap2 = new LinkedHashMap(q4.q_2.d0(linkedHashMap.size()));
							Iterator it3 = linkedHashMap.entrySet().iterator();
							while (it3.hasNext()) {
								Map.Entry entry2 = (Map.Entry) it3.next();
								String str2 = (String) entry2.getKey();
								b5.i_2.e(str2, "id");
								// Keys are lower-cased with Locale.ROOT so lookups match
								// regardless of device locale. Ids that become equal after this
								// step overwrite one another, and the last one wins.
								String lowerCase = i5.i_2.p0(str2).toString().toLowerCase(Locale.ROOT);
								b5.i_2.d(lowerCase, "toLowerCase(...)");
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
							Set collectionsToSet = q4.f_2.l0(arrayList2);
							// No request is made when no channel has a tvg id.
							if (!collectionsToSet.isEmpty()) {
								f2.i_2 httpRequestBuilder = new f2.i_2();
								httpRequestBuilder.l(epg);
								SettingsStore settingsStore2 = SettingsStore.INSTANCE;
								httpRequestBuilder.j("User-Agent", SettingsStore.getUserAgent(this.$context));
								c4.q_2 build = httpRequestBuilder.g();
								p5.x_2 javaNetCall = AppModules.getModules().b(build).f();
								Context context4 = this.$context;
								try {
									// A non-successful response or a missing body becomes an
									// IOException. programmesByTvgId is replaced only on success.
									if (javaNetCall.c()) {
										p5.z_2 httpResponseBody = javaNetCall.l;
										if (httpResponseBody != null) {
											ChannelRepository.programmesByTvgId = AppUtils.parseProgrammes(ChannelRepository.wrapGzipIfNeeded(httpResponseBody.a()), collectionsToSet);
											unit = p4.i_2.a;
										} else {
											throw new IOException(context4.getString(R.string.err_epg_empty));
										}
									} else {
										throw new IOException("EPG HTTP " + javaNetCall.i);
									}
								} catch (Throwable th6) {
									try {
										throw th6;
									} finally {
										w2.a_2.f(javaNetCall, th6);
									}
								}
								javaNetCall.close();
							}
						}
					}
					return unit;
				case 3:
					a0.n_2.F(obj);
					Context context5 = this.$context;
					return IptvRepository.fetchCategories(context5, IptvRepository.requireCredentials(context5), "get_series_categories");
				default:
					a0.n_2.F(obj);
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
