% Stands in for KRHyper's preprocessing script ("pl -s pre.pl <problem.tme>", stubs/bin/pl running
% SWI-Prolog): reads the clauses of a problem in protein syntax ("Heads :- Body.", heads joined by
% ";", "false" as the head of a negative clause) and prints them range-restricted, as hyper tableaux
% need them: a head variable that no body atom binds gets a krh_dom(X) atom in the body, and
% krh_dom/1 holds for the problem's constants (or krh_c if it has none) and is closed under its
% function symbols.
% A problem it cannot read it reports as ":- error('<message>')." for krh.
:- initialization(main, main).

main :-
    current_prolog_flag(argv, [File|_]),
    catch(read_file_to_terms(File, Clauses0, []), E,
          ( message_to_string(E, S), split_string(S, "\n", " ", Ls), atomic_list_concat(Ls, " ", M),
            format(":- error(~q).~n", [M]), halt(1) )),
    maplist(restrict, Clauses0, Clauses, Restricted),
    ( memberchk(true, Restricted) -> domain(Clauses0, Dom) ; Dom = [] ),
    append(Clauses, Dom, All),
    forall(member(C, All), ( \+ \+ ( numbervars(C, 0, _), format("~W.~n", [C, [quoted(true), numbervars(true)]]) ) )).

restrict(C0, C, R) :-
    ( C0 = (H :- B0) -> true ; H = C0, B0 = true ),
    term_variables(H, HVs), term_variables(B0, BVs),
    include(unbound(BVs), HVs, Free),
    ( Free == [] -> C = C0, R = false
    ; maplist([V, krh_dom(V)]>>true, Free, [D|Ds]), foldl([D1, B1, (B1, D1)]>>true, Ds, D, DomBody),
      ( B0 == true -> B = DomBody ; B = (B0, DomBody) ), C = (H :- B), R = true ).

unbound(BVs, V) :- \+ (member(W, BVs), W == V).

domain(Clauses, Dom) :-
    findall(F/N, ( member(C, Clauses), atoms(C, A), A =.. [_|Args], member(T0, Args), sub_term(T, T0),
                   nonvar(T), functor(T, F, N) ), Fs0),
    sort(Fs0, Fs), include([_/0]>>true, Fs, Cs),
    ( Cs == [] -> Facts = [krh_dom(krh_c)] ; maplist([F/0, krh_dom(F)]>>true, Cs, Facts) ),
    findall((krh_dom(T) :- Body), ( member(F/N, Fs), N > 0, functor(T, F, N), T =.. [_|Vs],
                                  maplist([V, krh_dom(V)]>>true, Vs, [D|Ds]),
                                  foldl([D1, B1, (B1, D1)]>>true, Ds, D, Body) ), Rules),
    append(Facts, Rules, Dom).

atoms((H :- B), A) :- !, ( atoms(H, A) ; atoms(B, A) ).
atoms((X ; Y), A) :- !, ( atoms(X, A) ; atoms(Y, A) ).
atoms((X , Y), A) :- !, ( atoms(X, A) ; atoms(Y, A) ).
atoms(A, A) :- A \== true, A \== false.
