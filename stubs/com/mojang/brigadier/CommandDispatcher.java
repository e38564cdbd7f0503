// Stand-in for com.mojang.brigadier.CommandDispatcher (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs typed lines against it. Words are separated by single spaces;
 * at each word fixed literals are tried before typed arguments, and nodes whose requirement
 * rejects the source are not offered.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Adds a top-level command. Registering a literal that already exists merges the two trees
     * (see {@link CommandNode#addChild}); the node now in the tree is returned.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Brigadier itself returns the freshly built node, even when it was merged into an
        // existing one.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the last parsed node and returns its result. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Brigadier also follows redirects and forks here. This stub only runs the last node's
        // command.
        if (parse.getException() != null) {
            throw parse.getException();
        }
        List<CommandNode<S>> nodes = parse.getNodes();
        return nodes.get(nodes.size() - 1).getCommand().run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseFrom(root, new StringReader(input), source, new LinkedHashMap<>(), new ArrayList<>());
    }

    /**
     * Parses the rest of the line below {@code node}; the reader sits just after the node's own
     * word. The first child path that reaches the end on a runnable node wins; when none does,
     * the failure that got furthest into the line is reported.
     */
    private ParseResults<S> parseFrom(CommandNode<S> node, StringReader reader, S source,
                                      Map<String, Object> args, List<CommandNode<S>> path) {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                return failure(source, reader.getString(), args, path, UNKNOWN, reader.getCursor());
            }
            return new ParseResults<>(new CommandContext<>(source, reader.getString(), args), path, null);
        }
        if (node != root) {
            reader.skip(); // the space in front of the next word
        }
        int start = reader.getCursor();
        ParseResults<S> best = null;
        // Brigadier tries only a literal that matches the word, and falls back to arguments only
        // when none does.
        for (CommandNode<S> child : literalsFirst(node)) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            List<CommandNode<S>> childPath = new ArrayList<>(path);
            childPath.add(child);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (!literal.getLiteral().equals(readWord(childReader))) {
                    continue;
                }
                // Brigadier skips such a node silently. Here the failure is kept so its message
                // names the requirement.
                if (!child.canUse(source)) {
                    best = further(best, failure(source, reader.getString(), args, childPath,
                            UNKNOWN + " (requirement not met for '" + literal.getLiteral() + "')", start));
                    continue;
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    childArgs.put(argument.getName(), argument.getType().parse(childReader));
                } catch (CommandSyntaxException e) {
                    best = further(best, new ParseResults<>(
                            new CommandContext<>(source, reader.getString(), args), path, e));
                    continue;
                }
                if (childReader.canRead() && childReader.peek() != ' ') {
                    best = further(best, failure(source, reader.getString(), args, childPath,
                            TRAILING, childReader.getCursor()));
                    continue;
                }
            }
            ParseResults<S> result = parseFrom(child, childReader, source, childArgs, childPath);
            if (result.getException() == null) {
                return result;
            }
            best = further(best, result);
        }
        if (best != null) {
            return best;
        }
        return failure(source, reader.getString(), args, path, node == root ? UNKNOWN : INCORRECT, start);
    }

    private List<CommandNode<S>> literalsFirst(CommandNode<S> node) {
        List<CommandNode<S>> ordered = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            (child instanceof LiteralCommandNode ? ordered : others).add(child);
        }
        ordered.addAll(others);
        return ordered;
    }

    /** Reads up to the next space or the end of the line. */
    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private ParseResults<S> failure(S source, String input, Map<String, Object> args,
                                    List<CommandNode<S>> path, String message, int cursor) {
        return new ParseResults<>(new CommandContext<>(source, input, args), path,
                new CommandSyntaxException(message, input, cursor));
    }

    /** Of two failed parses, the one whose error lies further into the line; ties keep the first. */
    private ParseResults<S> further(ParseResults<S> best, ParseResults<S> candidate) {
        if (best == null || candidate.getException().getCursor() > best.getException().getCursor()) {
            return candidate;
        }
        return best;
    }
}
