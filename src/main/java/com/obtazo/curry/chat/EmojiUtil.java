/*
 * Maps short text codes, written in chat text as "(code)", to drawable resources and turns such
 * tokens into inline images. A static initializer fills one insertion-ordered table per EmojiType.
 * Every lookup scans the tables in that order, so a code present in more than one table resolves
 * to the FACE entry. Text reaches setEmojiSpan either raw or built by toInputText and passed
 * through createEmojiSpanned or decorateEmoji. setEmojiSpan finds tokens with a regex, gets a
 * drawable either from a soft-reference cache at intrinsic size or freshly scaled to a text size,
 * and attaches an ImageSpan over the whole token. All state is static and shared by every caller.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obtazo.curry.R;
import com.obtazo.curry.util.Optional;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

	/**
	 * Keys of emojiDictionary; the table order comes from the order of the put calls in the static
	 * initializer, not from the enum.
	 */
	public enum EmojiType { FACE, LINE };
	public enum EmojiCategory { FAVORITE, EMOJI, STICKER };

	/**
	 * A LinkedHashMap keeps FACE before LINE, which fixes the scan order used by isEmojiCode and
	 * toEmojiResourceId; getCategorySize reports its entry count, 2 after class load.
	 */
	public static Map<EmojiType, Map<String, Integer>> emojiDictionary = new LinkedHashMap<EmojiType, Map<String, Integer>>();

	/**
	 * Holds only intrinsic-size drawables from getDrawable, keyed by code. Scaled drawables are
	 * never stored because their bounds depend on the caller's text size. The SoftReference values
	 * may be cleared by the garbage collector, and getDrawable treats a cleared value as a miss.
	 */
	private static Map<String, SoftReference<Drawable>> cache;

	/**
	 * The class [.[^\(\)]] is the union of a literal dot with "not a parenthesis", so group 1
	 * captures one or more characters other than "(" and ")". In "hi (kiss)(x)" it yields "kiss"
	 * and then "x". In "a(b(c)d)" only "(c)" matches. Recognizing the code is left to callers.
	 */
	private static final Pattern emojiPattern = Pattern.compile("\\(([.[^\\(\\)]]+)\\)");
	
	/**
	 * Side length of a scaled emoji relative to the text size. For example, textSize 30 gives 30 *
	 * 1.3f = 39.0, cast to 39 pixels.
	 */
	private static final float EMOJI_SCALE_RATIO = 1.3f;
	
	static {
		// Runs once on class load. Insertion order here becomes the order getEmojiCodes hands out,
		// so reordering these lines reorders the lists it returns.
		Map<String, Integer> faceemoji = new LinkedHashMap<String, Integer>();
		faceemoji.put("amen", R.drawable.emoji_amen);
		faceemoji.put("happy", R.drawable.emoji_happy);
		faceemoji.put("bigsmile", R.drawable.emoji_bigsmile);
		faceemoji.put("giggle", R.drawable.emoji_giggle);
		faceemoji.put("kiss", R.drawable.emoji_kiss);
		faceemoji.put("like", R.drawable.emoji_like);
		faceemoji.put("funlaugh", R.drawable.emoji_funlaugh);
		faceemoji.put("crylaugh", R.drawable.emoji_crylaugh);
		faceemoji.put("titter", R.drawable.emoji_titter);
		faceemoji.put("unhappy", R.drawable.emoji_unhappy);
		faceemoji.put("cheese", R.drawable.emoji_cheese);
		faceemoji.put("tongue", R.drawable.emoji_tongue);
		faceemoji.put("angry", R.drawable.emoji_angry);
		faceemoji.put("onfire", R.drawable.emoji_onfire);
		faceemoji.put("hmm", R.drawable.emoji_hmm);
		faceemoji.put("huh", R.drawable.emoji_huh);
		faceemoji.put("nowords", R.drawable.emoji_nowords);
		faceemoji.put("sweat", R.drawable.emoji_sweat);
		faceemoji.put("wicked", R.drawable.emoji_wicked);
		faceemoji.put("glasses", R.drawable.emoji_glasses);
		faceemoji.put("sad", R.drawable.emoji_sad);
		faceemoji.put("notsmile", R.drawable.emoji_notsmile);
		faceemoji.put("cold", R.drawable.emoji_cold);
		faceemoji.put("shock", R.drawable.emoji_shock);
		faceemoji.put("sleepy", R.drawable.emoji_sleepy);
		faceemoji.put("snore", R.drawable.emoji_snore);
		faceemoji.put("tears", R.drawable.emoji_tears);
		faceemoji.put("nervous", R.drawable.emoji_nervous);
		faceemoji.put("scream", R.drawable.emoji_scream);
		faceemoji.put("tragic", R.drawable.emoji_tragic);
		faceemoji.put("pray", R.drawable.emoji_pray);
		faceemoji.put("afraid", R.drawable.emoji_afraid);
		faceemoji.put("cool", R.drawable.emoji_cool);
		faceemoji.put("cry", R.drawable.emoji_cry);
		faceemoji.put("fool", R.drawable.emoji_fool);
		faceemoji.put("ignore", R.drawable.emoji_ignore);
		faceemoji.put("shy", R.drawable.emoji_shy);
		faceemoji.put("silent", R.drawable.emoji_silent);
		faceemoji.put("startle", R.drawable.emoji_startle);
		faceemoji.put("laugh", R.drawable.emoji_laugh);
		faceemoji.put("suspect", R.drawable.emoji_suspect);
		faceemoji.put("hungry", R.drawable.emoji_hungry);
		faceemoji.put("fawn", R.drawable.emoji_fawn);
		faceemoji.put("flaunt", R.drawable.emoji_flaunt);
		faceemoji.put("dizzy", R.drawable.emoji_dizzy);
		faceemoji.put("spit", R.drawable.emoji_spit);
		faceemoji.put("refuse", R.drawable.emoji_refuse);
		faceemoji.put("nitrous", R.drawable.emoji_nitrous);
		faceemoji.put("sosad", R.drawable.emoji_sosad);
		faceemoji.put("grimace", R.drawable.emoji_grimace);
		faceemoji.put("smile", R.drawable.emoji_smile);
		
		faceemoji.put("evil1", R.drawable.emoji_evil1);
		faceemoji.put("evil2", R.drawable.emoji_evil2);
		faceemoji.put("tortoise2", R.drawable.emoji_tortoise2);
		faceemoji.put("rabbit2", R.drawable.emoji_rabbit2);
		faceemoji.put("monkey2", R.drawable.emoji_monkey2);
		faceemoji.put("pig2", R.drawable.emoji_pig2);
		faceemoji.put("knife2", R.drawable.emoji_knife2);
		faceemoji.put("gun2", R.drawable.emoji_gun2);
		faceemoji.put("matchbox", R.drawable.emoji_matchbox);
		faceemoji.put("bomb", R.drawable.emoji_bomb);
		faceemoji.put("fire", R.drawable.emoji_fire);
		faceemoji.put("bat2", R.drawable.emoji_bat2);
		faceemoji.put("broom2", R.drawable.emoji_broom2);
		faceemoji.put("faeces", R.drawable.emoji_faeces);
		faceemoji.put("heart2", R.drawable.emoji_heart2);
		faceemoji.put("heartbeat2", R.drawable.emoji_heartbeat2);
		faceemoji.put("heartbroke2", R.drawable.emoji_heartbroke2);
		faceemoji.put("cupid2", R.drawable.emoji_cupid2);
		faceemoji.put("batheart2", R.drawable.emoji_batheart2);
		faceemoji.put("wed2", R.drawable.emoji_wed2);
		faceemoji.put("zz2", R.drawable.emoji_zz2);
		faceemoji.put("gold", R.drawable.emoji_gold);
		faceemoji.put("money", R.drawable.emoji_money);
		faceemoji.put("bang2", R.drawable.emoji_bang2);
		faceemoji.put("exclamation2", R.drawable.emoji_exclamation2);
		faceemoji.put("question2", R.drawable.emoji_question2);
		faceemoji.put("speechless", R.drawable.emoji_speechless);
		faceemoji.put("light2", R.drawable.emoji_light2);
		faceemoji.put("spark2", R.drawable.emoji_spark2);
		faceemoji.put("casper2", R.drawable.emoji_casper2);
		faceemoji.put("ghost2", R.drawable.emoji_ghost2);
		
		faceemoji.put("dinnerware", R.drawable.emoji_dinnerware);
		faceemoji.put("apple", R.drawable.emoji_apple);
		faceemoji.put("waxapple", R.drawable.emoji_waxapple);
		faceemoji.put("banana", R.drawable.emoji_banana);
		faceemoji.put("kiwi", R.drawable.emoji_kiwi);
		faceemoji.put("mushroom", R.drawable.emoji_mushroom);
		faceemoji.put("chicken", R.drawable.emoji_chicken);		
		faceemoji.put("wings", R.drawable.emoji_wings);
		faceemoji.put("dumplings", R.drawable.emoji_dumplings);
		faceemoji.put("noodles", R.drawable.emoji_noodles);
		faceemoji.put("salad", R.drawable.emoji_salad);
		faceemoji.put("hamburger", R.drawable.emoji_hamburger);
		faceemoji.put("coffee", R.drawable.emoji_coffee);
		faceemoji.put("cake", R.drawable.emoji_cake);
		faceemoji.put("cake2", R.drawable.emoji_cake2);	
		faceemoji.put("beer2", R.drawable.emoji_beer2);
		faceemoji.put("cheers2", R.drawable.emoji_cheers2);
		faceemoji.put("cocktail2", R.drawable.emoji_cocktail2);
		faceemoji.put("wine2", R.drawable.emoji_wine2);
		faceemoji.put("gift2", R.drawable.emoji_gift2);
		faceemoji.put("xmas2", R.drawable.emoji_xmas2);
		faceemoji.put("party2", R.drawable.emoji_party2);
		
		faceemoji.put("dance2", R.drawable.emoji_dance2);
		faceemoji.put("sing2", R.drawable.emoji_sing2);
		faceemoji.put("melody2", R.drawable.emoji_melody2);
		faceemoji.put("music2", R.drawable.emoji_music2);
		faceemoji.put("mail2", R.drawable.emoji_mail2);
		faceemoji.put("book2", R.drawable.emoji_book2);
		faceemoji.put("camera2", R.drawable.emoji_camera2);
		faceemoji.put("briefcase", R.drawable.emoji_briefcase);
		faceemoji.put("boutique", R.drawable.emoji_boutique);
		faceemoji.put("movie2", R.drawable.emoji_movie2);
		faceemoji.put("popcorn2", R.drawable.emoji_popcorn2);
		faceemoji.put("tv2", R.drawable.emoji_tv2);
		faceemoji.put("rain2", R.drawable.emoji_rain2);
		faceemoji.put("bigrain2", R.drawable.emoji_bigrain2);
		faceemoji.put("sun2", R.drawable.emoji_sun2);
		faceemoji.put("sunny2", R.drawable.emoji_sunny2);
		faceemoji.put("hot2", R.drawable.emoji_hot2);
		faceemoji.put("cloud2", R.drawable.emoji_cloud2);
		faceemoji.put("darkclouds", R.drawable.emoji_darkclouds);
		faceemoji.put("thunderstorms", R.drawable.emoji_thunderstorms);
		faceemoji.put("moon2", R.drawable.emoji_moon2);
		faceemoji.put("star2", R.drawable.emoji_star2);
		
		faceemoji.put("tulip", R.drawable.emoji_tulip);
		faceemoji.put("rose", R.drawable.emoji_rose);
		faceemoji.put("flower", R.drawable.emoji_flower);
		faceemoji.put("sunflower", R.drawable.emoji_sunflower);
		faceemoji.put("wither", R.drawable.emoji_wither);
		faceemoji.put("clover", R.drawable.emoji_clover);
		faceemoji.put("maple", R.drawable.emoji_maple);
		faceemoji.put("germination", R.drawable.emoji_germination);
		faceemoji.put("tree", R.drawable.emoji_tree);
		faceemoji.put("night2", R.drawable.emoji_night2);
		faceemoji.put("firework2", R.drawable.emoji_firework2);
		faceemoji.put("snowman2", R.drawable.emoji_snowman2);
		faceemoji.put("clap2", R.drawable.emoji_clap2);
		faceemoji.put("ok2", R.drawable.emoji_ok2);
		faceemoji.put("thumb2", R.drawable.emoji_thumb2);
		faceemoji.put("right2", R.drawable.emoji_right2);
		faceemoji.put("left2", R.drawable.emoji_left2);
		faceemoji.put("up2", R.drawable.emoji_up2);
		faceemoji.put("down2", R.drawable.emoji_down2);
		faceemoji.put("rock2", R.drawable.emoji_rock2);
		faceemoji.put("ya2", R.drawable.emoji_ya2);
		faceemoji.put("wave2", R.drawable.emoji_wave2);
		faceemoji.put("thumbdown2", R.drawable.emoji_thumbdown2);
		faceemoji.put("fist", R.drawable.emoji_fist);
		faceemoji.put("arm", R.drawable.emoji_arm);

		
		// The FACE table is registered before LINE, so FACE wins any shared-code lookup.
		emojiDictionary.put(EmojiType.FACE, faceemoji);
		
		Map<String, Integer> lineemoji = new LinkedHashMap<String, Integer>();
		lineemoji.put("cupcake1", R.drawable.emoji_cupcake1);
		lineemoji.put("genie2", R.drawable.emoji_genie2);
		lineemoji.put("seaotter1", R.drawable.emoji_seaotter1);
		lineemoji.put("girlcomic1", R.drawable.emoji_girlcomic1);
		lineemoji.put("madbros1", R.drawable.emoji_madbros1);
		lineemoji.put("pockymo1", R.drawable.emoji_pockymo1);
		lineemoji.put("unicorn1", R.drawable.emoji_unicorn1);
		lineemoji.put("catfriend1", R.drawable.emoji_catfriend1);
		lineemoji.put("pancake1", R.drawable.emoji_pancake1);
		lineemoji.put("hi1", R.drawable.emoji_hi1);
		lineemoji.put("friends1", R.drawable.emoji_friends1);
		lineemoji.put("friend1", R.drawable.emoji_friend1);
		lineemoji.put("face1", R.drawable.emoji_face1);
		lineemoji.put("facee1", R.drawable.emoji_facee1);
		lineemoji.put("carrot1", R.drawable.emoji_carrot1);
		lineemoji.put("carrott1", R.drawable.emoji_carrott1);
		lineemoji.put("love1", R.drawable.emoji_love1);
		lineemoji.put("cupid1", R.drawable.emoji_cupid1);
		lineemoji.put("heartbroke1", R.drawable.emoji_heartbroke1);
		lineemoji.put("lovelove1", R.drawable.emoji_lovelove1);
		lineemoji.put("loveword1", R.drawable.emoji_loveword1);
		
		lineemoji.put("angry1", R.drawable.emoji_angry1);
		lineemoji.put("awkward1", R.drawable.emoji_awkward1);
		lineemoji.put("cry1", R.drawable.emoji_cry1);
		lineemoji.put("dizzy1", R.drawable.emoji_dizzy1);
		lineemoji.put("happy1", R.drawable.emoji_happy1);
		lineemoji.put("letssee1", R.drawable.emoji_letssee1);
		lineemoji.put("scared1", R.drawable.emoji_scared1);
		lineemoji.put("shock1", R.drawable.emoji_shock1);
		lineemoji.put("snore1", R.drawable.emoji_snore1);
		lineemoji.put("spark1", R.drawable.emoji_spark1);
		lineemoji.put("tongue1", R.drawable.emoji_tongue1);
		lineemoji.put("wink1", R.drawable.emoji_wink1);
		lineemoji.put("winky1", R.drawable.emoji_winky1);
		lineemoji.put("stars1", R.drawable.emoji_stars1);
		
		lineemoji.put("beer1", R.drawable.emoji_beer1);
		lineemoji.put("sake1", R.drawable.emoji_sake1);
		lineemoji.put("fr1", R.drawable.emoji_fr1);
		lineemoji.put("hk1", R.drawable.emoji_hk1);
		lineemoji.put("im1", R.drawable.emoji_im1);
		lineemoji.put("thr1", R.drawable.emoji_thr1);
		lineemoji.put("ca1", R.drawable.emoji_ca1);
		
		lineemoji.put("widow1", R.drawable.emoji_widow1);
		lineemoji.put("up1", R.drawable.emoji_up1);
		lineemoji.put("down1", R.drawable.emoji_down1);
		lineemoji.put("ok1", R.drawable.emoji_ok1);
		lineemoji.put("left1", R.drawable.emoji_left1);
		lineemoji.put("right1", R.drawable.emoji_right1);
		lineemoji.put("give1", R.drawable.emoji_give1);
		lineemoji.put("ya1", R.drawable.emoji_ya1);
		lineemoji.put("yo1", R.drawable.emoji_yo1);
		lineemoji.put("good1", R.drawable.emoji_good1);
		lineemoji.put("noword1", R.drawable.emoji_noword1);
		lineemoji.put("sweat1", R.drawable.emoji_sweat1);
		lineemoji.put("go1", R.drawable.emoji_go1);
		lineemoji.put("ha1", R.drawable.emoji_ha1);		
		lineemoji.put("skelton1", R.drawable.emoji_skelton1);
		lineemoji.put("sheep1", R.drawable.emoji_sheep1);
		lineemoji.put("cat1", R.drawable.emoji_cat1);
		lineemoji.put("panda1", R.drawable.emoji_panda1);
		lineemoji.put("bear1", R.drawable.emoji_bear1);
		lineemoji.put("otter1", R.drawable.emoji_otter1);
		lineemoji.put("bunny1", R.drawable.emoji_bunny1);
		lineemoji.put("catty1", R.drawable.emoji_catty1);
		lineemoji.put("shower1", R.drawable.emoji_shower1);
		lineemoji.put("sigh1", R.drawable.emoji_sigh1);
		lineemoji.put("pong1", R.drawable.emoji_pong1);
		lineemoji.put("bang1", R.drawable.emoji_bang1);
		lineemoji.put("rain1", R.drawable.emoji_rain1);
		lineemoji.put("sun1", R.drawable.emoji_sun1);
		lineemoji.put("raining1", R.drawable.emoji_raining1);
		lineemoji.put("fork1", R.drawable.emoji_fork1);
		lineemoji.put("cut1", R.drawable.emoji_cut1);
		lineemoji.put("time1", R.drawable.emoji_time1);
		lineemoji.put("music1", R.drawable.emoji_music1);
		lineemoji.put("fire1", R.drawable.emoji_fire1);
		lineemoji.put("aha1", R.drawable.emoji_aha1);
		lineemoji.put("genie1", R.drawable.emoji_genie1);
		lineemoji.put("hm1", R.drawable.emoji_hm1);
		lineemoji.put("huh1", R.drawable.emoji_huh1);
		lineemoji.put("laugh1", R.drawable.emoji_laugh1);
		lineemoji.put("laughcry1", R.drawable.emoji_laughcry1);
		lineemoji.put("me1", R.drawable.emoji_me1);
		lineemoji.put("moody1", R.drawable.emoji_moody1);
		lineemoji.put("nah1", R.drawable.emoji_nah1);
		lineemoji.put("ohoh1", R.drawable.emoji_ohoh1);
		lineemoji.put("sad1", R.drawable.emoji_sad1);
		lineemoji.put("sick1", R.drawable.emoji_sick1);
		lineemoji.put("sure1", R.drawable.emoji_sure1);
		lineemoji.put("teeth1", R.drawable.emoji_teeth1);
		lineemoji.put("touched1", R.drawable.emoji_touched1);
		
		// LINE is registered second, so it is scanned only after FACE has no match.
		emojiDictionary.put(EmojiType.LINE, lineemoji);

		// The cache starts empty and fills lazily through getDrawable.
		cache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Returns each recognized code once, in order of first appearance; the LinkedHashSet drops
	 * repeats while keeping that order. For example, "(kiss) (foo) (kiss)(happy)" gives [kiss,
	 * happy], because "foo" is in no table. content must be non-null, since Pattern.matcher
	 * requires a non-null input.
	 */
	public static List<String> extractEmojiCodes(String content) {
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		Matcher matcher = emojiPattern.matcher(content);
		while (matcher.find()) {
			String emojiCode = matcher.group(1);

			if(isEmojiCode(emojiCode)) {
				result.add(emojiCode);
			}
		}

		return new ArrayList<String>(result);
	}

	/**
	 * Decodes a new Bitmap on every call with no caching; an unknown code returns null before any
	 * resource access.
	 */
	public static Bitmap getBitmap(Context context, String emojiCode) {
		Optional<Integer> idFlag = toEmojiResourceId(emojiCode);
		if(!idFlag.isPresent()) {
			return null;
		}

		return BitmapFactory.decodeResource(context.getResources(), idFlag.get());
	}

	/**
	 * Counts EmojiType tables, not codes.
	 */
	public static int getCategorySize() {
		return emojiDictionary.size();
	}

	/**
	 * Known codes are checked first, so unknown codes never touch the cache. On a hit, the same
	 * Drawable instance is handed to every caller, so changing its bounds or state affects every
	 * span that already uses it.
	 */
	public static Drawable getDrawable(Context context, String emojiCode) {
		Optional<Integer> idFlag = toEmojiResourceId(emojiCode);
		if(!idFlag.isPresent()) {
			return null;
		}

		if(cache.get(emojiCode) != null 
				&& cache.get(emojiCode).get() != null) {
			return cache.get(emojiCode).get();
		}

		// Reached on a first request or after the soft reference was cleared.
		Drawable emoji = context.getResources().getDrawable(idFlag.get());
		if(emoji == null) {
			return null;
		}

		// A new Drawable starts with empty bounds, and ImageSpan sizes and draws from the bounds,
		// so without this the emoji would occupy no space.
		emoji.setBounds(0, 0, emoji.getIntrinsicWidth(), emoji.getIntrinsicHeight());

		cache.put(emojiCode, new SoftReference<Drawable>(emoji));

		return emoji;
	}

	/**
	 * Returns a fresh copy of the keys in insertion order; callers may modify it without touching
	 * the table. A category with no table (including null) makes emojis null, and keySet then
	 * throws.
	 */
	public static List<String> getEmojiCodes(EmojiType category) {
		Map<String, Integer> emojis = emojiDictionary.get(category);

		return new ArrayList<String>(emojis.keySet());
	}

	/**
	 * Loads a new Drawable per call so each text size gets its own bounds. The bounds are always
	 * square whatever the image's aspect ratio; textSize 30 gives 39 x 39.
	 */
	public static Drawable getEmojiDrawableWithoutCache(Context context, String emojiCode, float textSize) {
		Optional<Integer> idFlag = toEmojiResourceId(emojiCode);
		if(!idFlag.isPresent()) {
			return null;
		}

		Drawable emoji = context.getResources().getDrawable(idFlag.get());
		if(emoji == null) {
			return null;
		}

		emoji.setBounds(0, 0, (int)(textSize * EMOJI_SCALE_RATIO), (int)(textSize * EMOJI_SCALE_RATIO));
		
		return emoji;
	}

	/**
	 * The same FACE-then-LINE scan as toEmojiResourceId, reduced to a yes/no answer and stopping
	 * at the first table that has the code.
	 */
	private static boolean isEmojiCode(String code) {
		boolean found = false;
		for(Map<String, Integer> emojilist : emojiDictionary.values()) {
			if(emojilist.containsKey(code)) {
				found = true;
				break;
			}
		}

		return found;
	}
	
	/**
	 * Wraps the code in parentheses and decorates it at intrinsic size. An unknown code comes back
	 * as plain "(code)" text with no span.
	 */
	public static CharSequence createEmojiSpanned(Context context, String code) {
	    return decorateEmoji(context, EmojiUtil.toInputText(code));
	}
	
	/**
	 * Same as the two-argument form, but the image is scaled square to textSize times
	 * EMOJI_SCALE_RATIO.
	 */
	public static CharSequence createEmojiSpanned(Context context, String code, float textSize) {
	    return decorateEmoji(context, EmojiUtil.toInputText(code), textSize);
	}
	
    /**
     * SpannableString copies any spans already on a Spanned input, so existing ImageSpans in
     * content move where setEmojiSpan starts scanning.
     */
    public static CharSequence decorateEmoji(Context context, CharSequence content) {
        SpannableString spannableString = new SpannableString(content);
        setEmojiSpan(context, spannableString);
        
        return spannableString;
    }
    
    /**
     * Returns a new object; the content passed in is not modified.
     */
    public static CharSequence decorateEmoji(Context context, CharSequence content, float textSize) {
        SpannableString spannableString = new SpannableString(content);
        setEmojiSpan(context, spannableString, textSize);
        
        return spannableString;
    }
	
	/**
	 * A textSize of 0 selects the cached, intrinsic-size branch in the overload below.
	 */
	public static void setEmojiSpan(Context context, Spannable spannable) {
		setEmojiSpan(context, spannable, 0.0f);
	}
	
	/*
	 * Turns "(code)" tokens after the last existing image span into image spans.
	 * A textSize <= 0 uses the cached drawable at its intrinsic size.
	 */
	public static void setEmojiSpan(Context context, Spannable spannable, float textSize) {
		// Matches run on a plain-string snapshot. Its indices equal the spannable's indices
		// because toString keeps the length, and adding spans does not change the text.
		Matcher matcher = emojiPattern.matcher(spannable.toString());
		// Read before any span is added, so the private overload can move a cursor out of a token
		// that just became an image. With no selection this is -1, which never triggers a move.
		int selectionStart = Selection.getSelectionStart(spannable);
		int position = 0;
		// Takes the end of the last span in the getSpans array as the resume point, so tokens
		// already turned into images are not spanned again.
		ImageSpan[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
		if(spans.length > 0) {
			// The min keeps the index no greater than length, which find(int) requires. For
			// example, a span ending at 7 in 7-character text restarts the search at 6.
			position = Math.min(spannable.getSpanEnd(spans[spans.length-1]), spannable.length() - 1);
		}

		// find(int) resets the matcher and searches from the given index. Advancing position to
		// each match's end keeps the loop moving forward and ending at the last token.
		while (matcher.find(position)) {
			int start = matcher.start();
			int end = matcher.end();
			position = end;
			
			String emojiCode = matcher.group(1);
			
			Drawable emoji;
			// An unknown code gives a null drawable on either branch, and the token is left as
			// text.
			if(textSize <= 0) {
			    emoji = getDrawable(context, emojiCode);
			} else {
			    emoji = getEmojiDrawableWithoutCache(context, emojiCode, textSize);
			}

			if(emoji != null) {
				setEmojiSpan(spannable, selectionStart, emoji, start, end);
			}
		}
	}

	/**
	 * Does no matching: the caller must already have "(emojiCode)" at start. The span covers start
	 * to start + length + 2; for example, "kiss" at 5 spans 5..11. It always takes the scaled
	 * path, so a textSize of 0 gives 0 x 0 bounds.
	 */
	public static void setEmojiSpan(Context context, Spannable spannable, String emojiCode, float textSize, int start) {
		int selectionStart = Selection.getSelectionStart(spannable);

		Drawable emoji = getEmojiDrawableWithoutCache(context, emojiCode, textSize);
		if(emoji != null) {
			int end = start + EmojiUtil.toInputTextLength(emojiCode);
			setEmojiSpan(spannable, selectionStart, emoji, start, end);
		}
	}

	/**
	 * ALIGN_BOTTOM lines the image up with the bottom of the line rather than the text baseline.
	 */
	private static void setEmojiSpan(Spannable spannable, int selectionStart, Drawable emoji, int start, int end) {
		ImageSpan emojiSpan = new ImageSpan(emoji, ImageSpan.ALIGN_BOTTOM);

		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token outside the image span.
		spannable.setSpan(emojiSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Only a cursor strictly inside the token is moved, to its end. For a span over 5..11, a
		// cursor at 8 moves to 11, while a cursor at 5 or 11 stays put.
		if(selectionStart > start && selectionStart < end) {
			Selection.setSelection(spannable, end);
		}
	}

	/**
	 * Returns the resource of the first table holding the code, scanning FACE before LINE; absent
	 * when no table has it.
	 */
	private static Optional<Integer> toEmojiResourceId(String code) {
		Optional<Integer> resourceId;
		for(Map<String, Integer> emojilist : emojiDictionary.values()) {
			if(emojilist.containsKey(code)) {
				resourceId = Optional.of(emojilist.get(code));

				return resourceId;
			}
		}

		resourceId = Optional.absent();
		return resourceId;
	}

	/**
	 * The inverse of emojiPattern's group 1: the code wrapped in the parentheses the regex looks
	 * for.
	 */
	public static String toInputText(String emojiCode) {
		return "(" + emojiCode + ")";
	}

	/**
	 * Must stay equal to toInputText(emojiCode).length(); the 2 counts the two parentheses.
	 */
	private static int toInputTextLength(String emojiCode) {
		return emojiCode.length() + 2;
	}
}
