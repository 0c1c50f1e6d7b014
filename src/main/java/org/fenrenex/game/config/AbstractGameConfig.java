/*
 * Base GameConfig built from an enum of variants. The constructor needs at least one variant and
 * takes the default variant, explicit or else the first given. It derives the game id from the
 * default variant's id and takes the enum class from the default variant's runtime class. The
 * descriptor and option manager are built from these fields. Move lists are serialized as JSON,
 * while the Java literal serializer is null and duplicate play is off unless a subclass overrides
 * them.
 */
package org.fenrenex.game.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.game.move.MoveListSerializer;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.option.SingleOptionManager;
import org.fenrenex.game.option.SingleVariantOptions;
import org.fenrenex.game.option.VariantOptionManager;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.util.JavaLiteralSerializer;
import org.fenrenex.util.SoftwareVersion;

public abstract class AbstractGameConfig<E extends Enum<E>> implements GameConfig {
	private final String gameName;
	private final SoftwareVersion version;
	private final long gameId;
	private final Class<?  extends VariantOptions> optionClass;
	private final GameVariant defaultVariant;
	private final EnumSet<E> variants;
	private final Class<E> enumClass;
	
	@SuppressWarnings("unchecked")
	public AbstractGameConfig(String gameName, SoftwareVersion version, GameVariant variant) {
		// With no option class, createOptionManager later takes the SingleOptionManager branch.
		// The variant must be a constant of E for the unchecked cast to hold.
		this(gameName, version, null, variant, (E)variant);
	}
	
	@SuppressWarnings("unchecked")
	public AbstractGameConfig(String gameName, SoftwareVersion version,
			Class<? extends VariantOptions> optionClass, GameVariant defaultVariant, E... variants) {
		if (variants.length == 0)
			throw new RuntimeException("missing variants");
		this.gameName = gameName;
		this.version = version;
		this.optionClass = optionClass;
		this.defaultVariant = defaultVariant != null ? defaultVariant : (GameVariant) variants[0];		
		this.gameId = GameVariantUtil.getGameId(this.defaultVariant.getVariantId());
		// The default variant's class keys the EnumSet below, so every given variant must be of
		// that same enum type.
		this.enumClass = (Class<E>) this.defaultVariant.getClass();
		// EnumSet keeps declaration order and drops duplicates, so iterator().next() later yields
		// the lowest-ordinal variant given, not necessarily variants[0].
		this.variants = EnumSet.noneOf(enumClass);
		for (int i = 0; i < variants.length; i++)
			this.variants.add(variants[i]);		
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public GameDescriptor getGameDescriptor() {
		// The Java package is read from the package of the variant enum class.
		return new GameDescriptor(gameName, enumClass.getPackage().getName(), version, gameId, (Set) variants);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public OptionManager createOptionManager() {
		// With no option class, or with SingleVariantOptions, only the first variant in enum order
		// is used.
		if (optionClass == null || (Class<?>) optionClass == SingleVariantOptions.class) {
			E variant = variants.iterator().next();
			if (variant == null) {
				throw new RuntimeException("missing variant?");
			}
			return new SingleOptionManager(variant);
		}
		
		// If there is one variant but a custom options class, that class is passed along.
		// Otherwise all variants, in enum order, go to a VariantOptionManager together with the
		// default variant.
		if (variants.size() == 1) {
			return new SingleOptionManager((Enum) defaultVariant, optionClass);
		} else {
			List<E> variantList = new ArrayList<E>();
			variantList.addAll(variants);
			
			return new VariantOptionManager(optionClass, variantList, (Enum) defaultVariant);
		}
	}
	
	@Override
	public MoveListSerializer createMoveListSerializer() {
		// Each serializer owns its own mapper. The parsed JSON is cast unchecked to a list of
		// PlayerMove.
		return new MoveListSerializer() {
			
			private final JSonMapper mapper = new JSonMapper();
			
			@Override
			public String moveListToString(List<PlayerMove> moves) throws IOException {
				return mapper.toJSon(moves);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public List<PlayerMove> moveListFromString(String json) throws IOException {
				return (List) mapper.fromJSon(json);
			}

		};
	}
	
	@Override
	public JavaLiteralSerializer<PlayerMove> createJavaLiteralMoveSerializer() {
		return null;
	}
	
	@Override
	public boolean isDuplicateEnabled() {
		return false;
	}

}
