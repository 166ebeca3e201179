/*
 * Bridges Google Play Games achievements and leaderboards to the game: each public request checks
 * for a signed-in account, moves the Play Games call onto the base activity's UI thread, and
 * reports the outcome through CallbackBridgeForGooglePlayService as one of the integer result
 * codes below, with a JSON string for the two info requests. The account and the Games clients are
 * looked up again for every call rather than kept in fields. Leaderboard info is gathered in two
 * stages, metadata first and then one score lookup per board in sequence, and these stages share
 * an entry list and a busy flag. A SecurityException from any call disconnects the session channel
 * before its failure code is reported. The host activity must forward onActivityResult here so
 * that a sign-in result sets the popup view and a result from the Games screens can report a
 * logout.
 */
package bp.googleplayservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import bp.callbackbridge.CallbackBridgeForGooglePlayService;
import bp.nmscenter.BpNMSCenter;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpGooglePlayService {
	
	// Request Code
	public static final int ZALVOVAN_S_GOOGLE_SIGN_IN_CODE = 9001;
	/**
	 * GOOGLEPLAYSERVICE_REQUEST_CODE is passed to startActivityForResult when either Games screen
	 * opens, and onActivityResult checks for it. The sign-in code above is only compared in
	 * onActivityResult and is never sent from this class.
	 */
	public static final int GOOGLEPLAYSERVICE_REQUEST_CODE = 9999;
	
	// Result Code
	public static final int BpGooglePlayService_LogOut_Success = 0;
	/**
	 * These codes go to ProcessEvent and are all distinct, from 0 to 12. Each operation has a
	 * Success and Fail pair, except logout, which has only a success code, and the two show
	 * screens, which have only fail codes.
	 */
	public static final int BpGooglePlayService_Get_AchievementsInfo_Success = 1;
	public static final int BpGooglePlayService_Get_AchievementsInfo_Fail = 2;
	public static final int BpGooglePlayService_Get_LeaderboardInfo_Success = 3;
	public static final int BpGooglePlayService_Get_LeaderboardInfo_Fail = 4;
	public static final int BpGooglePlayService_Achievement_Increment_Success = 5;
	public static final int BpGooglePlayService_Achievement_Increment_Fail = 6;
	public static final int BpGooglePlayService_Achievement_Unlock_Success = 7;
	public static final int BpGooglePlayService_Achievement_Unlock_Fail = 8;
	public static final int BpGooglePlayService_Leaderboard_SubmitScore_Success = 9;
	public static final int BpGooglePlayService_Leaderboard_SubmitScore_Fail = 10;
	public static final int BpGooglePlayService_On_ShowAchievement_Fail = 11;
	public static final int BpGooglePlayService_On_ShowLeaderboard_Fail = 12;
	
	
	// Singleton
	private static BpGooglePlayService m_BpGooglePlayService = null;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static BpGooglePlayService GetInstance()	{
		if (m_BpGooglePlayService == null)
			m_BpGooglePlayService = new BpGooglePlayService();

		return m_BpGooglePlayService;
	}
	
	/**
	 * Holds the entries for the leaderboard load in progress. Request_LeaderboardsInfo replaces it
	 * with a new empty list each time it accepts a request and fills it from metadata, then
	 * getLeaderBoardScore sets the scores index by index.
	 */
	private ArrayList<LeaderboardEntry> m_LeaderBoardInfo = null;
	/**
	 * Set from the moment Request_LeaderboardsInfo starts a load until a success or failure event
	 * ends it. While it is set, further leaderboard requests return without sending any event.
	 */
	private boolean bIsWaitingScoreLoading = false;
	
	public BpGooglePlayService() {}

	/**
	 * Opens the Play Games achievements screen. When no account is signed in it returns with no
	 * event at all. Otherwise any failure to get or launch the intent reports code 11, and a
	 * successful launch sends no event from here.
	 */
	public void Request_onShowAchievements() {
		if (!isSignedIn()) {
			return;
		}

		// The client call and its listener both run on the UI thread. A throw from building the
		// client or starting the call lands in the catch blocks below, while a failure that comes
		// later arrives as an unsuccessful task.
		BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getAchievementsClient().getAchievementsIntent()
							.addOnCompleteListener(new OnCompleteListener<Intent>() {
								@Override
								public void onComplete(@NonNull Task<Intent> task) {
									if (task.isSuccessful()) {
										Intent intent = task.getResult();
										// The intent is launched only if BpNMSCenter reports it as
										// available; otherwise the same fail code is sent as for a
										// failed task.
										if (BpNMSCenter.isAvailableIntent(intent)) {
											BpNMSCenter.GetInstance().GetBaseActivity().startActivityForResult(intent, GOOGLEPLAYSERVICE_REQUEST_CODE);
										} else {
											GooglePlayException(false, BpGooglePlayService_On_ShowAchievement_Fail);
										}
									} else {
										GooglePlayException(false, BpGooglePlayService_On_ShowAchievement_Fail);
									}
								}
							});
				} catch (SecurityException ex) {
					// Only the security case passes true, which disconnects the session channel
					// before the code is reported.
					GooglePlayException(true, BpGooglePlayService_On_ShowAchievement_Fail);
				} catch (ActivityNotFoundException ex) {
					GooglePlayException(false, BpGooglePlayService_On_ShowAchievement_Fail);
				} catch (Exception ex) {
					GooglePlayException(false, BpGooglePlayService_On_ShowAchievement_Fail);
				}
			}
		});

	}
	
	/**
	 * Follows the same flow as Request_onShowAchievements, but for the all-leaderboards screen. It
	 * reports code 12 on failure and sends nothing when signed out.
	 */
	public void Request_onShowLeaderboards() {
		if (!isSignedIn()) {
			return;
		}

		BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getLeaderboardClient().getAllLeaderboardsIntent()
							.addOnCompleteListener(new OnCompleteListener<Intent>() {
								@Override
								public void onComplete(@NonNull Task<Intent> task) {
									if (task.isSuccessful()) {
										Intent intent = task.getResult();
										if (BpNMSCenter.isAvailableIntent(intent)) {
											BpNMSCenter.GetInstance().GetBaseActivity().startActivityForResult(intent, GOOGLEPLAYSERVICE_REQUEST_CODE);
										} else {
											GooglePlayException(false, BpGooglePlayService_On_ShowLeaderboard_Fail);
										}
									} else {
										GooglePlayException(false, BpGooglePlayService_On_ShowLeaderboard_Fail);
									}
								}
							});
				} catch (SecurityException ex) {
					GooglePlayException(true, BpGooglePlayService_On_ShowLeaderboard_Fail);
				} catch (ActivityNotFoundException ex) {
					GooglePlayException(false, BpGooglePlayService_On_ShowLeaderboard_Fail);
				} catch (Exception ex) {
					GooglePlayException(false, BpGooglePlayService_On_ShowLeaderboard_Fail);
				}
			}
		});

	}
	
	/**
	 * Unlocks one achievement. A signed-out state or a null ID fails at once with code 8, without
	 * posting anything to the UI thread.
	 */
	public void Achievement_Unlock(String sAchievement_ID) {
		if (!isSignedIn() || sAchievement_ID == null) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Unlock_Fail);
			return;
		}

		BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getAchievementsClient().unlockImmediate(sAchievement_ID)
							.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							// Only the success or failure of the returned task decides between
							// code 7 and code 8.
							if (task.isSuccessful()) {
								CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Unlock_Success);
							} else {
								CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Unlock_Fail);
							}
						}
					});
				} catch (SecurityException ex) {
					GooglePlayException(true, BpGooglePlayService_Achievement_Unlock_Fail);
				} catch (Exception ex) {
					GooglePlayException(false, BpGooglePlayService_Achievement_Unlock_Fail);
				}
			}
		});
	}
	
	/**
	 * Adds nProgress steps to an achievement. Progress of zero or less is rejected before any
	 * call: for example, nProgress 0 reports code 6 at once.
	 */
	public void Achievement_Increment(String sAchievement_ID, int nProgress) {
		if (!isSignedIn() || sAchievement_ID == null || nProgress <= 0) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Increment_Fail);
			return;
		}

		BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getAchievementsClient().incrementImmediate(sAchievement_ID, nProgress)
							.addOnCompleteListener(new OnCompleteListener<Boolean>() {
								@Override
								public void onComplete(@NonNull Task<Boolean> task) {
									// The task's Boolean value is not read; only whether the task
									// succeeded decides between code 5 and code 6.
									if (task.isSuccessful()) {
										CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Increment_Success);
									} else {
										CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Achievement_Increment_Fail);
									}
								}
							});
				} catch (SecurityException ex) {
					GooglePlayException(true, BpGooglePlayService_Achievement_Increment_Fail);
				} catch (Exception ex) {
					GooglePlayException(false, BpGooglePlayService_Achievement_Increment_Fail);
				}
			}
		});
	}
	
	/**
	 * Submits nScore to one leaderboard. Any long is passed on unchecked, zero and negative values
	 * included; only a null ID or a signed-out state fails early, with code 10.
	 */
	public void Leaderboard_SubmitScore(String sLeaderboard_ID, long nScore) {
		if (!isSignedIn() || sLeaderboard_ID == null) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Leaderboard_SubmitScore_Fail);
			return;
		}

		BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					getLeaderboardClient().submitScoreImmediate(sLeaderboard_ID, nScore)
							.addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
								@Override
								public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
									// The ScoreSubmissionData is not inspected, so the task's
									// success alone leads to code 9.
									if (task.isSuccessful()) {

										CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Leaderboard_SubmitScore_Success);
									} else {
										CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Leaderboard_SubmitScore_Fail);
									}
								}
							});
				} catch (SecurityException ex) {
					GooglePlayException(true, BpGooglePlayService_Leaderboard_SubmitScore_Fail);
				} catch (Exception ex) {
					GooglePlayException(false, BpGooglePlayService_Leaderboard_SubmitScore_Fail);
				}
			}
		});

	}
	
	/**
	 * Loads every achievement with the force-reload argument set to true and sends them as JSON
	 * with code 1. It sends code 2 when signed out, when the task fails, or when the buffer holds
	 * no achievements.
	 */
	public void Request_AchievementsInfo() {
		if (!isSignedIn()) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_AchievementsInfo_Fail);
		} else {
			BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						getAchievementsClient().load(true)
								.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
									@Override
									public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
										if (task.isSuccessful()) {
											AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData = task.getResult();
											AchievementBuffer buffer = achievementBufferAnnotatedData.get();
											// The result has the shape
											// {"Achievement":[{"Name","ID","State","MaxProgress","CurrentProgress"},...]},
											// with one object per buffer row, in buffer order.
											JSONObject jObject = new JSONObject();
											JSONArray jArray = new JSONArray();
											int nAchievementsCount = buffer.getCount();

											// An empty list counts as a failure rather than a
											// success with an empty array, and the buffer is still
											// released first.
											if (nAchievementsCount == 0) {
												buffer.release();
												CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_AchievementsInfo_Fail);
											} else {
												for (int i = 0; i < nAchievementsCount; i++) {
													JSONObject jAchievement = new JSONObject();
													try {
														Achievement ach = buffer.get(i);
														jAchievement.put("Name", ach.getName());
														jAchievement.put("ID", ach.getAchievementId());
														jAchievement.put("State", ach.getState());

														// Only an incremental achievement carries step counts.
														// Every other type reports 0 for both progress fields.
														if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
															jAchievement.put("MaxProgress", ach.getTotalSteps());
															jAchievement.put("CurrentProgress", ach.getCurrentSteps());
														} else {
															jAchievement.put("MaxProgress", 0);
															jAchievement.put("CurrentProgress", 0);
														}
													} catch (JSONException e) {
														e.printStackTrace();
														CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_AchievementsInfo_Fail);
													}
													jArray.put(jAchievement);
												}
												try {
													jObject.put("Achievement", jArray);
												} catch (JSONException e) {
													e.printStackTrace();
													CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_AchievementsInfo_Fail);
												}

												CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent_WithData(BpGooglePlayService_Get_AchievementsInfo_Success, jObject.toString());
												// The buffer is released only after the loop,
												// because the Achievement objects returned by
												// buffer.get are backed by it. By this point every
												// value needed has been copied into the JSON.
												buffer.release();
											}
										} else {
											CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_AchievementsInfo_Fail);
										}
									}
								});
					} catch (SecurityException ex) {
						GooglePlayException(true, BpGooglePlayService_Get_AchievementsInfo_Fail);
					} catch (Exception ex) {
						GooglePlayException(false, BpGooglePlayService_Get_AchievementsInfo_Fail);
					}
				}
			});
		}
	}
	
	/**
	 * Gathers each leaderboard's name and ID, plus the player's score and rank, then sends them
	 * all as one JSON string with code 3. The busy flag makes a second call during a running load
	 * do nothing, and every path that ends the load, with code 3 or code 4, clears the flag again.
	 */
	public void Request_LeaderboardsInfo() {
		if (!isSignedIn()) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
		} else if (!bIsWaitingScoreLoading) {
			bIsWaitingScoreLoading = true;

			// A fresh list for each load stops entries from an earlier load from mixing into this
			// one.
			m_LeaderBoardInfo = new ArrayList<LeaderboardEntry>();

			BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The true argument asks for the metadata to be loaded again rather than
						// served from the cache.
						getLeaderboardClient().loadLeaderboardMetadata(true)
								.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardBuffer>>() {
									@Override
									public void onComplete(@NonNull Task<AnnotatedData<LeaderboardBuffer>> task) {
										if (task.isSuccessful()) {
											AnnotatedData<LeaderboardBuffer> leaderboardBufferAnnotatedData = task.getResult();
											LeaderboardBuffer buffer = leaderboardBufferAnnotatedData.get();
											int nLeaderboardCount = buffer.getCount();

											// Having no leaderboards is reported as a failure, and
											// the flag is cleared so that later requests can run.
											if (nLeaderboardCount == 0) {
												buffer.release();
												CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
												bIsWaitingScoreLoading = false;
											} else {
												for (int i = 0; i < nLeaderboardCount; i++) {
													Leaderboard leaderBoard = buffer.get(i);
													m_LeaderBoardInfo.add(new LeaderboardEntry(leaderBoard.getLeaderboardId(), leaderBoard.getDisplayName()));
												}
												// Scores are loaded one leaderboard after another, starting with the first
												getLeaderBoardScore(0, m_LeaderBoardInfo.get(0).GetID());
												// Safe to release here because each ID and name has
												// already been copied into LeaderboardEntry. The score chain
												// started above reads only that list.
												buffer.release();
											}
										} else {
											CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
											bIsWaitingScoreLoading = false;
										}
									}
								});
					} catch (SecurityException ex) {
						GooglePlayException(true, BpGooglePlayService_Get_LeaderboardInfo_Fail);
						bIsWaitingScoreLoading = false;
					} catch (Exception ex) {
						GooglePlayException(false, BpGooglePlayService_Get_LeaderboardInfo_Fail);
						bIsWaitingScoreLoading = false;
					}
				}
			});
		}
	}
	
	
	/**
	 * Loads the player's score for the entry at nIndex, then calls itself for the next index from
	 * inside the completion listener, so the lookups run strictly one after another. With three
	 * boards, index 0 leads to 1 and 1 leads to 2; at index 2 the test size - 1 > nIndex becomes 2
	 * > 2, which is false, so the JSON is built. Any failure along the way ends the whole chain
	 * with code 4, clears the busy flag and drops the scores already read.
	 */
	private void getLeaderBoardScore(final int nIndex, final String sID) {
		if (!isSignedIn()) {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
			bIsWaitingScoreLoading = false;
		} else {
			BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						getLeaderboardClient().loadCurrentPlayerLeaderboardScore(sID, 2, 0)
								.addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
									@Override
									public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
										if (task.isSuccessful()) {
											AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData = task.getResult();
											LeaderboardScore leader = leaderboardScoreAnnotatedData.get();

											// A null score means the player has no entry on this
											// board, so it is stored as score 0 and rank 0.
											if (leader == null) {
												m_LeaderBoardInfo.get(nIndex).SetScore(0);
												m_LeaderBoardInfo.get(nIndex).SetRank(0);
											} else {
												m_LeaderBoardInfo.get(nIndex).SetScore(leader.getRawScore());
												// getRank returns a long, which is narrowed to int
												// for storage in the entry.
												m_LeaderBoardInfo.get(nIndex).SetRank((int) leader.getRank());
											}

											if (m_LeaderBoardInfo.size() - 1 > nIndex) {
												getLeaderBoardScore(nIndex + 1, m_LeaderBoardInfo.get(nIndex + 1).GetID());
											} else {
												createLeaderBoardJSON();
											}
										} else {
											CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
											bIsWaitingScoreLoading = false;
										}
									}
								});
					} catch (SecurityException ex) {
						GooglePlayException(true, BpGooglePlayService_Get_LeaderboardInfo_Fail);
						bIsWaitingScoreLoading = false;
					} catch (Exception ex) {
						GooglePlayException(false, BpGooglePlayService_Get_LeaderboardInfo_Fail);
						bIsWaitingScoreLoading = false;
					}
				}
			});
		}
	}
	
	/**
	 * Turns the finished list into {"Leaderboard":[{"Name","ID","UserScore","UserRank"},...]}, in
	 * metadata order, and sends it with code 3. It is reached only from the last step of the score
	 * chain, when every entry has its score and rank set.
	 */
	private void createLeaderBoardJSON() {
		JSONObject	jObject	= new JSONObject();
		JSONArray jArray = new JSONArray();
		
		for (int nIndex = 0; nIndex < m_LeaderBoardInfo.size(); ++nIndex) {
			JSONObject jLeaderBoard = new JSONObject();
			
			try {
				jLeaderBoard.put("Name",		m_LeaderBoardInfo.get(nIndex).GetName());
				jLeaderBoard.put("ID",			m_LeaderBoardInfo.get(nIndex).GetID());
				jLeaderBoard.put("UserScore",	m_LeaderBoardInfo.get(nIndex).GetScore());
				jLeaderBoard.put("UserRank",	m_LeaderBoardInfo.get(nIndex).GetRank());
			} catch (JSONException e) {
				e.printStackTrace();
				CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
				bIsWaitingScoreLoading = false;
			}
			
			jArray.put(jLeaderBoard);
		}
		
		try {
			jObject.put("Leaderboard", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_Get_LeaderboardInfo_Fail);
			bIsWaitingScoreLoading = false;
		}
		
		// Clearing the flag after the send lets the next Request_LeaderboardsInfo start a new
		// load.
		CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent_WithData(BpGooglePlayService_Get_LeaderboardInfo_Success, jObject.toString());
		bIsWaitingScoreLoading = false;
	}
	
	/**
	 * Public entry point for setting the popup view. It does nothing when no account is signed in;
	 * otherwise it runs the private overload on the UI thread with the current account.
	 */
	public void SetViewForPopups() {
		if (isSignedIn()) {
			BpNMSCenter.GetInstance().GetBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SetViewForPopups(getGoogleSignInAccount());
				}
			});
		}
	}

	/**
	 * Sets the Unity root view as the view in which Google Play Games shows its popups.
	 */
	private void SetViewForPopups(GoogleSignInAccount googleSignInAccount) {
		GamesClient gamesClient = Games.getGamesClient(BpNMSCenter.GetInstance().GetBaseActivity(), googleSignInAccount);
		// The view comes from UnityPlayer.currentActivity while the client is built for the base
		// activity, so that Unity activity must exist when this runs. The root of its content view
		// is what receives the popups.
		View view = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView();
		// The popup view is set only when a client was obtained.
		if (gamesClient != null) {
			gamesClient.setViewForPopups(view);
		}

	}

	/**
	 * Being signed in means Google Sign-In has a last signed-in account for the base activity.
	 * Every request and every step of the score chain checks this again, so a sign-out between
	 * steps makes the next step fail.
	 */
	public boolean isSignedIn() {
		return getGoogleSignInAccount() != null;
	}

	private GoogleSignInAccount getGoogleSignInAccount() {
		GoogleSignInAccount googleSignInAccount = null;
		// Any exception from the lookup is swallowed and treated as signed out, so callers only
		// ever get an account or null.
		try{
			googleSignInAccount = GoogleSignIn.getLastSignedInAccount(BpNMSCenter.GetInstance().GetBaseActivity());
		} catch (Exception ignore) {

		}
		return googleSignInAccount;
	}

	/**
	 * A new client is built from the current account on each call. Callers make this call inside
	 * their try blocks, so a throw here becomes that request's failure code.
	 */
	private LeaderboardsClient getLeaderboardClient() {
		return Games.getLeaderboardsClient(BpNMSCenter.GetInstance().GetBaseActivity(), getGoogleSignInAccount());
	}

	private AchievementsClient getAchievementsClient() {
		return Games.getAchievementsClient(BpNMSCenter.GetInstance().GetBaseActivity(), getGoogleSignInAccount());
	}
	
	
	
	/**
	 * Holds one leaderboard's data, filled in two stages: the ID and name at construction from the
	 * metadata, then the score and rank from getLeaderBoardScore. Score and rank stay 0 until they
	 * are set.
	 */
	private class LeaderboardEntry {
		private String	m_sID;
		private String	m_sName;
		private long	m_lScore;
		private int		m_nRank;

		LeaderboardEntry(String ID, String Name) {
			m_sID = ID;
			m_sName = Name;
		}

		public String GetID() {
			return m_sID;
		}
		
		public String GetName() {
			return m_sName;
		}
		
		public long GetScore() {
			return m_lScore;
		}
		
		public void SetScore(long m_lScore) {
			this.m_lScore = m_lScore;
		}	

		/**
		 * Returns the stored int rank, widened to long.
		 */
		public long GetRank() {
			return m_nRank;
		}
		
		public void SetRank(int m_nRank) {
			this.m_nRank = m_nRank;
		}
	}
	
	/**
	 * Reports eventId to the bridge. For a SecurityException, the session channel is disconnected
	 * first and the event is sent only from the disconnect callback, whatever Result that callback
	 * receives. In every other case the event is sent at once.
	 */
	private void GooglePlayException(Boolean securityException, final int eventId) {
		if (securityException) {
			Session.getInstance().disconnectFromChannel("GooglePlus", new Session.DisconnectFromChannelListener() {
				@Override
				public void onDisconnect(Result result) {
					CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(eventId);
				}
			});
		} else {
			CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(eventId);
		}
	}

	/**
	 * The host activity must call this with its activity results. A successful result for the
	 * sign-in request code points the Play Games popups at the Unity view, while a failed or null
	 * sign-in result sends no event.
	 */
	public void onActivityResult(Activity activity, int nRequestCode, int nResultCode, Intent intentData)
	{
		if (nRequestCode == ZALVOVAN_S_GOOGLE_SIGN_IN_CODE) {
			GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intentData);

			if (googleSignInResult != null) {
				if (googleSignInResult.isSuccess()) {
					GoogleSignInAccount signedInAccount = googleSignInResult.getSignInAccount();
					SetViewForPopups(signedInAccount);
				}
			}
		}

		// Result 10001 from the Games UI: disconnect the channel and report a logout
		if (nRequestCode == GOOGLEPLAYSERVICE_REQUEST_CODE) {
			// Any other result code from the Games screens is ignored.
			if (nResultCode == 10001) {
				Session.getInstance().disconnectFromChannel("GooglePlus", new Session.DisconnectFromChannelListener() {
					@Override
					public void onDisconnect(Result result) {
						CallbackBridgeForGooglePlayService.GetInstance().ProcessEvent(BpGooglePlayService_LogOut_Success);
					}
				});
			}
		}
	}

}
