% Stands in for the PRODIGY planner (a Lisp image run by Allegro CL) that broker.ServicePlanner
% calls as:  prodigy <lisp> <dump> <problem.lisp> <timeout-seconds> <depth-bound> <plans.xml>
% It reads the Lisp forms ServicePlanner writes (ptype-of types, OPERATORs with params, typed
% preconditions and add/if effects, pinstance-of objects, Control-Rules, the problem's objects,
% state and goal) and searches forward, shortest plans first, for all plans of at most
% <depth-bound>/8 steps (ServicePlanner asks for 8 per step) in which every step serves the goal.
% Symbols are upper-cased as the Lisp reader does. The plans go to <plans.xml> as
% <plans><plan><operator name="OP"><arg name="OBJ"/>...</operator>...</plan>...</plans>.
% The Lisp image and its dump are not needed.

:- initialization(main, main).
:- dynamic ptype/2, obj/2, op/6, crule/3, init/1, goal/1, deadline/1, found/2, useful/1.

main :-
    current_prolog_flag(argv, [Lisp, Dump, In, Timeout, Bound, Out|_]),
    format("prodigy stand-in: ~w ~w ~w ~w ~w ~w~n", [Lisp, Dump, In, Timeout, Bound, Out]),
    read_file_to_codes(In, Codes, []),
    (   phrase(forms(Forms), Codes) -> true
    ;   format("cannot read ~w~n", [In]), halt(1)
    ),
    forall(member(F, Forms), load_form(F)),
    atom_number(Timeout, Secs), atom_number(Bound, B), MaxLen is B // 8,
    get_time(T0), Dl is T0 + Secs, assertz(deadline(Dl)),
    init(S0), goal(G), useful_ops,
    catch(forall(between(0, MaxLen, D), find_plans(S0, G, D)), timeout,
          format("time limit of ~w s reached~n", [Secs])),
    findall(P, found(_, P), Plans),
    length(Plans, N),
    format("~w plans of at most ~w steps~n", [N, MaxLen]),
    write_plans(Out, Plans).

% ---- a small Lisp reader: lists, 'x, "strings", ; comments; symbols upper-cased ----
forms(Fs) --> ws, ( eos -> { Fs = [] } ; form(F), { Fs = [F|R] }, forms(R) ).
eos([], []).
ws --> [C], { code_type(C, space) }, !, ws.
ws --> ";", !, line, ws.
ws --> [].
line --> [C], { C \== 0'\n }, !, line.
line --> [].
form(L) --> "(", !, ws, items(L).
form(['QUOTE', F]) --> "'", !, form(F).
form(S) --> "\"", !, str(Cs), { atom_codes(S, Cs) }.
form(A) --> sym(Cs), { Cs \== [], atom_codes(A0, Cs), upcase_atom(A0, A) }.
items([]) --> ")", !.
items([F|R]) --> form(F), ws, items(R).
str([]) --> "\"", !.
str([C|Cs]) --> "\\", !, [C], str(Cs).
str([C|Cs]) --> [C], str(Cs).
sym([C|Cs]) --> [C], { \+ code_type(C, space), \+ memberchk(C, `()";'`) }, !, sym(Cs).
sym([]) --> [].

% ---- the forms ----
load_form(['CREATE-PROBLEM-SPACE'|_]) :- !.
load_form(['PTYPE-OF', T, Super]) :- !, assertz(ptype(T, Super)).
load_form(['PINSTANCE-OF', O, T]) :- !, ( obj(O, _) -> true ; assertz(obj(O, T)) ).
load_form(['OPERATOR', Name|Parts]) :- !,
    with_vars(Parts, Ps),
    memberchk(['PARAMS'|Params], Ps),
    memberchk(['PRECONDS', Decls, Pre], Ps),
    memberchk(['EFFECTS', EDecls, Effs], Ps),
    assertz(op(Name, Params, Decls, Pre, EDecls, Effs)).
load_form(['CONTROL-RULE', _, ['IF', ['AND'|Conds]], ['THEN'|_]]) :-
    with_vars(Conds, Cs),
    select(['APPLICABLE-OPERATOR', [Op|Args]], Cs, Rest), !,
    assertz(crule(Op, Args, ['AND'|Rest])).
load_form(['SETF', ['CURRENT-PROBLEM'], ['CREATE-PROBLEM'|Parts]]) :- !,
    memberchk(['OBJECTS'|Os], Parts),
    forall(member(O, Os), ( last(O, T), forall((member(X, O), X \== T), load_form(['PINSTANCE-OF', X, T])) )),
    memberchk(['STATE', ['AND'|Facts]], Parts), sort(Facts, S0), assertz(init(S0)),
    memberchk(['GOAL', G], Parts), assertz(goal(G)),
    forall(( sub_term(I, G), nonvar(I), I = ['IF'|_] ), format("goal condition ignored: ~w~n", [I])).
load_form(F) :- format("form ignored: ~w~n", [F]).

% <name> symbols become Prolog variables, shared within one form
with_vars(T0, T) :- with_vars(T0, T, [], _).
with_vars(A, V, M0, M) :- atom(A), sub_atom(A, 0, 1, _, <), sub_atom(A, _, 1, 0, >), !,
    ( memberchk(A-V, M0) -> M = M0 ; M = [A-V|M0] ).
with_vars([X|Xs], [Y|Ys], M0, M) :- !, with_vars(X, Y, M0, M1), with_vars(Xs, Ys, M1, M).
with_vars(T, T, M, M).

% ---- types ----
subtype(T, T).
subtype(_, Top) :- ptype(Top, ':TOP-TYPE').
subtype(T, S) :- ptype(T, P), P \== ':TOP-TYPE', subtype(P, S).
object_of(T, O) :- obj(O, OT), once(subtype(OT, T)).
typed([V, T]) :- var(V), !, object_of(T, V).
typed([V, T]) :- ( obj(V, OT) -> true ; ptype(OT, ':TOP-TYPE') ), once(subtype(OT, T)).

% ---- search ----
find_plans(S0, G, D) :-
    forall(plan(S0, G, D, none, Steps),
           ( length(Steps, D), relevant(Steps, G), plan_key(Steps, K), \+ found(K, _)
           -> assertz(found(K, Steps)) ; true )).

% a step that uses nothing its predecessor added could have come first: such neighbours are taken
% in the order of their operator names only
plan(S, G, _, _, []) :- holds(G, S), !.
plan(S, G, N, Last, [Step|Steps]) :-
    N > 0, deadline(Dl), get_time(T), ( T > Dl -> throw(timeout) ; true ),
    N1 is N - 1, classes(S, G, Cs),
    distinct(Name-Args-S1, (step(S, Cs, Step, S1), Step = step(Name, Args, _, _))),
    \+ ( Last = step(LName, _, _, LNew), LName @> Name, Step = step(_, _, Pos, _),
          \+ (member(F, Pos), memberchk(F, LNew)) ),
    plan(S1, G, N1, Step, Steps).

% an instance of a useful operator, applicable in S, that adds something new
step(S, Cs, step(Name, Params, Pos, New), S1) :-
    useful(Name),
    op(Name, Params, Decls, Pre, EDecls, Effs),
    literals(Pre, Pos, Neg),
    maplist(fact(S), Pos),
    maplist(typed, Decls),
    \+ (member(L, Neg), member(L, S)),
    \+ rejected(Name, Params, S),
    maplist(first_ones(Params), Cs),
    maplist(typed, EDecls),
    foldl(effect(S), Effs, []-[], Adds0-Dels),
    sort(Adds0, Adds), ord_subtract(Adds, S, New),
    sort(Dels, Ds), ord_subtract(S, Ds, S2), ord_union(S2, Adds, S1), S1 \== S.

literals(['AND'|Ls], Pos, Neg) :- !, foldl(literal, Ls, []-[], P-N), reverse(P, Pos), reverse(N, Neg).
literals(L, Pos, Neg) :- literals(['AND', L], Pos, Neg).
literal(['~', L], P-N, P-[L|N]) :- !.
literal(L, P-N, [L|P]-N).
fact(S, L) :- member(L, S).

effect(_, ['ADD', L], A-D, [L|A]-D) :- is_list(L), ground(L), !.
effect(_, ['DEL', L], A-D, A-[L|D]) :- is_list(L), ground(L), !.
effect(S, ['IF', C, Es], A0-D0, A-D) :- !,
    literals(C, Pos, Neg),
    findall(Es, ( maplist(fact(S), Pos), \+ (member(L, Neg), member(L, S)) ), Ess),
    foldl(foldl(effect(S)), Ess, A0-D0, A-D).
effect(_, _, AD, AD).

% (if (and (applicable-operator (op <args>)) conds) (then ...)) keeps the instance from being applied
rejected(Name, Params, S) :- crule(Name, Params, Cond), holds(Cond, S), !.

holds(['AND'|Gs], S) :- !, forall(member(G, Gs), holds(G, S)).
holds(['OR'|Gs], S) :- !, member(G, Gs), holds(G, S), !.
holds(['~', G], S) :- !, \+ holds(G, S).
holds(['EXACT-TYPE-OF-OBJECT', O, T], _) :- !, obj(O, T).
holds(['TYPE-OF-OBJECT', O, T], _) :- !, typed([O, T]).
holds(['IF'|_], _) :- !.
holds(L, S) :- memberchk(L, S).

% objects of one type that the goal does not name and that the state treats alike are
% interchangeable: an instance may use the k-th of them only together with the first k-1
classes(S, G, Cs) :-
    findall((T-Sig)-O, ( obj(O, T), \+ sub_term(O, G), signature(S, O, Sig) ), Ps),
    keysort(Ps, Sorted), group_pairs_by_key(Sorted, Gs),
    findall(C, ( member(_-C0, Gs), C0 = [_, _|_], sort(C0, C) ), Cs).
signature(S, O, Sig) :-
    findall(F1, ( member(F, S), memberchk(O, F), maplist(self(O), F, F1) ), Fs),
    msort(Fs, Sig).
self(O, X, Y) :- X == O -> Y = '$self' ; Y = X.
first_ones(Args, C) :- used(C, Args, Used), append(Used, _, C).
used([], _, []).
used([O|Os], Args, Us) :- ( memberchk(O, Args) -> Us = [O|Us1] ; Us = Us1 ), used(Os, Args, Us1).

% operators that can add a goal literal, a literal another useful operator needs, or bind an
% object of a type a goal or a useful operator's input asks for
useful_ops :-
    goal(G), goal_literals(G, Ls),
    findall(P, ( member([P|_], Ls), P \== 'BOUND' ), Ps),
    findall(T, ( member(['BOUND', O], Ls), obj(O, T) ), Ts),
    useful_ops(Ps, Ts).
useful_ops(Ps, Ts) :-
    (   op(Name, _, Decls, Pre, _, Effs), \+ useful(Name),
        (   adds(Effs, [P|_]), memberchk(P, Ps)
        ;   adds(Effs, ['BOUND', V]), member([V1, To], Decls), V1 == V,
            member(T, Ts), ( subtype(To, T) ; subtype(T, To) )
        ), !
    ->  assertz(useful(Name)),
        literals(Pre, Pos, _),
        findall(P, ( member([P|_], Pos), P \== 'BOUND' ), Ps1),
        findall(T, ( member(['BOUND', V], Pos), member([V1, T], Decls), V1 == V ), Ts1),
        append(Ps, Ps1, Ps2), append(Ts, Ts1, Ts2),
        useful_ops(Ps2, Ts2)
    ;   true
    ).
adds(Effs, L) :- member(['ADD', L], Effs) ; member(['IF', _, Es], Effs), member(['ADD', L], Es).

% every step adds something that a later step or the goal uses
relevant(Steps, G) :-
    goal_literals(G, Need), reverse(Steps, Rev), relevant_(Rev, Need).
goal_literals([C|Gs], Ls) :- memberchk(C, ['AND', 'OR']), !, maplist(goal_literals, Gs, Lss), append(Lss, Ls).
goal_literals([C|_], []) :- memberchk(C, ['~', 'IF']), !.
goal_literals(L, [L]).
relevant_([], _).
relevant_([step(_, _, Pos, New)|Rest], Need) :-
    member(F, New), memberchk(F, Need), !,
    append(Pos, Need, Need1), relevant_(Rest, Need1).

plan_key(Steps, K) :- findall(N-A, member(step(N, A, _, _), Steps), K0), msort(K0, K).

% ---- output ----
write_plans(File, Plans) :-
    setup_call_cleanup(open(File, write, Out),
        ( format(Out, "<?xml version=\"1.0\"?>~n<plans>~n", []),
          forall(member(P, Plans), write_plan(Out, P)),
          format(Out, "</plans>~n", []) ),
        close(Out)).
write_plan(Out, Steps) :-
    format(Out, "<plan>~n", []),
    forall(member(step(Name, Args, _, _), Steps),
           ( xml_escape(Name, N), format(Out, "  <operator name=\"~w\">", [N]),
             forall(member(A, Args), ( xml_escape(A, E), format(Out, "<arg name=\"~w\"/>", [E]) )),
             format(Out, "</operator>~n", []) )),
    format(Out, "</plan>~n", []),
    forall(member(step(Name, Args, _, _), Steps), format("  ~w ~w~n", [Name, Args])),
    format("~n").
xml_escape(A, E) :-
    atom_chars(A, Cs),
    foldl([C, Acc0, Acc]>>( xml_char(C, R) -> append(Acc0, R, Acc) ; append(Acc0, [C], Acc) ), Cs, [], Es),
    atom_chars(E, Es).
xml_char(&, [&, a, m, p, ;]).
xml_char(<, [&, l, t, ;]).
xml_char(>, [&, g, t, ;]).
xml_char('"', [&, q, u, o, t, ;]).
